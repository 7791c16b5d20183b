/*
 * Passes while a click count stays below the configured limit. The count comes either from
 * CampaignDao.getClicksCount, for the user and the action's application key, or from the
 * campaign's own action counters. currentVersionOnly narrows either source to the running version
 * code.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.db.CampaignDao;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.SummaryLogger;

public class ClicksPerApplicationCondition extends Condition {

    // true - clicks come from the click storage, false - from the campaign's own counters
    private boolean perApplication;
    /**
     * When true, only clicks made under the current version code are counted.
     */
    private boolean currentVersionOnly;

    /**
     * Exclusive upper bound: the condition holds while clicks < count, so a count of 0, which is
     * also the optInt default, never matches.
     */
    private int count;

    public ClicksPerApplicationCondition(JSONObject json, int order) {
        super(json, order);

        count = json.optInt("_6e4c8e27a36841b9f7d7a50b2af13232");
        perApplication = json.optBoolean("_3bba581cc51aa8c2207f0fef67212367");
        currentVersionOnly = json.optBoolean("_1a28eea02aaaebd201bbbb23b45934f7");
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        int clicks = 0;

        if (perApplication) {
            // Stays 0 unless currentVersionOnly is set.
            int version = 0;
            if (currentVersionOnly) {
                version = DeviceInfo.getInstance().getVersionCode();
            }

            clicks = CampaignDao.getClicksCount(context.getUserId(), action.getApplicationKey(),
                    version);

            SummaryLogger.log(getType(), "clicks count : %d", clicks);
            // A result of -1 from getClicksCount fails the condition outright instead of being
            // compared.
            if (clicks == -1) {
                return false;
            }
        } else {
            Campaign campaign = CampaignDao.getCampaign(context.getUserId(), action.getCampaignId());
            SummaryLogger.dump(campaign);

            // A campaign with no stored record counts as zero clicks, so the condition passes for
            // any positive count.
            if (campaign == null) {
                clicks = 0;
            } else {
                if (currentVersionOnly) {
                    // If the campaign's counters were recorded under another version code, clicks
                    // stays 0.
                    if (DeviceInfo.getInstance().getVersionCode() == campaign.getActionVersionCode()) {
                        clicks = campaign.getVersionActionCount();
                    }
                } else {
                    clicks = campaign.getActionCount();
                }
            }
        }

        return clicks < count;
    }

}
