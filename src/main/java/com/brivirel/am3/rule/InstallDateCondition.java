/*
 * Gives the range check the app's first install time, converted from milliseconds to whole
 * seconds.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.util.DeviceInfo;

/**
 * The app's first install time, in seconds, within the range.
 */
public class InstallDateCondition extends LongRangeCondition {

    public InstallDateCondition(JSONObject json, int order) {
        super(json, order);
    }

    @Override
    protected long value(Action action, RuleContext context) {
        // Integer division truncates, so 1999 ms becomes 1 s.
        return DeviceInfo.getInstance().getFirstInstallTime() / 1000;
    }

}
