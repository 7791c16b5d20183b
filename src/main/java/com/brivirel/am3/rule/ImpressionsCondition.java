/*
 * Reads a limit and a version-only flag from JSON. On each match it loads the user's stored
 * campaign and compares its impression count with the limit.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.db.CampaignDao;
import com.brivirel.am3.model.Action;
import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.SummaryLogger;

/**
 * Passes while the campaign's impressions stay below the count, in all or in the current version.
 */
public class ImpressionsCondition extends Condition {

    private boolean currentVersionOnly;
    private int count;

    public ImpressionsCondition(JSONObject json, int order) {
        super(json, order);

        // A missing count reads as 0, and a user with no stored campaign then gets 0 < 0, which
        // fails.
        count = json.optInt("_6e4c8e27a36841b9f7d7a50b2af13232");
        currentVersionOnly = json.optBoolean("_1a28eea02aaaebd201bbbb23b45934f7");
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        int impressions = 0;
        Campaign campaign = CampaignDao.getCampaign(context.getUserId(), action.getCampaignId());
        SummaryLogger.dump(campaign);

        if (campaign != null) {
            if (!currentVersionOnly) {
                impressions = campaign.getImpressionCount();
            } else if (DeviceInfo.getInstance().getVersionCode() == campaign.getImpressionVersionCode()) {
                impressions = campaign.getVersionImpressionCount();
            }
        }

        return impressions < count;
    }

}
