/*
 * Blocks an action until a number of days has passed since the campaign's last impression, read
 * through CampaignDao for the user and the action's campaign id. A non-positive delay, or a
 * campaign with no record, lets it through.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.db.CampaignDao;
import com.brivirel.am3.util.SummaryLogger;

public class DelayCondition extends Condition {

    private double delayDays;

    public DelayCondition(JSONObject json, int order) {
        super(json, order);

        delayDays = json.optDouble("_6e4c8e27a36841b9f7d7a50b2af13232");
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        if (delayDays <= 0) {
            return true;
        }

        boolean show = true;
        Campaign campaign = CampaignDao.getCampaign(context.getUserId(),
                action.getCampaignId());

        SummaryLogger.dump(campaign);

        // With no stored campaign there is no last impression, so show stays true.
        if (campaign != null) {
            long delay = (long) (delayDays * 86400000); // days in milliseconds
            long current = System.currentTimeMillis();

            // Example: with a delay of 2 days and the last impression at time T, the action stays
            // blocked up to and including T + 172800000 ms.
            if (current <= delay + campaign.getLastImpressionTime()) {
                show = false;
            }
        }

        return show;
    }

}
