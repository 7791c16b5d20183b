/*
 * Lets an action through only after a number of days has passed since the last show that
 * CampaignDao records for the user and the action's application. A positive delay with no recorded
 * show fails the condition.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.db.CampaignDao;
import com.brivirel.am3.util.SummaryLogger;

public class ApplicationDelayCondition extends Condition {

    private double delayDays;

    public ApplicationDelayCondition(JSONObject json, int order) {
        super(json, order);

        delayDays = json.optDouble("_6e4c8e27a36841b9f7d7a50b2af13232");
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        // A delay of zero or less skips the lookup and matches.
        if (delayDays <= 0) {
            return true;
        }

        boolean show = true;
        long time = CampaignDao.getLastAppShowTime(context.getUserId(), action.getApplicationId());

        SummaryLogger.log(getType(), "date of last app show = %s",
                time);


        // A negative time means no show is recorded, and the condition then fails instead of
        // passing.
        if (time < 0) {
            show = false;
        } else {
            // Example: 1.5 days gives 129600000 ms; the action is allowed only once the current
            // time is strictly past the last show plus that period.
            long period = (long)(delayDays * 86400000); // days in milliseconds
            long current = System.currentTimeMillis();

            if (current <= time + period) {
                show = false;
            }
        }

        return show;
    }

}
