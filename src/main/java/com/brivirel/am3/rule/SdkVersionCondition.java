/*
 * Reads this SDK's version name in load and turns it into a number with VersionUtils.parseVersion;
 * each listed version string is parsed the same way before it is compared.
 */
package com.brivirel.am3.rule;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.SummaryLogger;
import com.brivirel.am3.util.VersionUtils;

/**
 * Compares this SDK's version with the listed versions.
 */
public class SdkVersionCondition extends StringListCondition {

    private int version;

    public SdkVersionCondition(JSONObject json, int order) throws JSONException {
        super(json, order);
    }

    @Override
    protected void load(RuleContext context) {
        String sversion = DeviceInfo.getInstance().getSdkVersionName();
        // Kept as a number so that compareValue can subtract; it stays 0 until load runs.
        version = VersionUtils.parseVersion(sversion);

        SummaryLogger.log(getType(), "sdk version = %s", sversion);
    }

    @Override
    protected int compareValue(String value) {
        // The sign of the result gives the order: positive when this SDK's parsed version is the
        // larger one.
        return version - VersionUtils.parseVersion(value);
    }

}
