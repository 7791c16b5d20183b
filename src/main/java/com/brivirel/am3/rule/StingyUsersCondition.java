/*
 * Targets users by whether StingyCheck classifies them as stingy, using the "stingyUsers"
 * experiment from the session config. The rule JSON picks stingy-only, non-stingy-only, or any
 * other value, which never matches.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.core.Am3Sdk;
import com.brivirel.am3.model.Action;
import com.brivirel.am3.rule.model.StingyRule;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.StingyCheck;
import com.brivirel.am3.util.SummaryLogger;

public class StingyUsersCondition extends Condition {

    /**
     * 1 means stingy-only, 2 means non-stingy-only, and 0 covers anything else.
     */
    private int stingyMode;

    public StingyUsersCondition(JSONObject json, int order) {
        super(json, order);

        String vstingyMode = json.optString("_3bba581cc51aa8c2207f0fef67212367");
        if ("stingy-only".equals(vstingyMode)) {
            stingyMode = 1;
        } else if ("non-stingy-only".equals(vstingyMode)) {
            stingyMode = 2;
        } else {
            stingyMode = 0;
        }
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        // Mode 0 fails before the experiment is looked up, so no stingy check runs.
        if (stingyMode == 0) {
            return false;
        }

        // The experiment object is cast to StingyRule; an object of another type throws
        // ClassCastException here.
        StingyRule stingyRule = (StingyRule)context.getSession().getConfig().getExperiment("stingyUsers");
        boolean stingy = StingyCheck.isStingy(Am3Sdk.getApplication(), stingyRule, DeviceInfo.getInstance());
        SummaryLogger.log(getType(), "stingy = %b", stingy);

        if (stingy) {
            return stingyMode == 1;
        } else {
            return stingyMode == 2;
        }
    }

}
