/*
 * Splits users by install version. "new" matches when the running version code equals the one
 * recorded at install, and "old" when it is higher. Any other segment value, including a missing
 * one, never matches. A current version below the install version matches neither segment.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.SummaryLogger;

public class UserSegmentCondition extends Condition {

    private String segment;

    public UserSegmentCondition(JSONObject json, int order) {
        super(json, order);

        segment = json.optString("_6e4c8e27a36841b9f7d7a50b2af13232");
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        int current = DeviceInfo.getInstance().getVersionCode();
        int install = context.getSession().getSessionStats().getInstallVersion();
        boolean satisfy = false;

        SummaryLogger.log(getType(), "current version = %d", current);
        SummaryLogger.log(getType(), "install version = %d", install);

        if ("new".equals(segment)) {
            if (current == install) {
                satisfy = true;
            }
        } else if ("old".equals(segment)) {
            if (current > install) {
                satisfy = true;
            }
        }

        return satisfy;
    }

}
