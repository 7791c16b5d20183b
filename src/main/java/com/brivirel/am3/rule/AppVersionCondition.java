/*
 * Compares the app's version name, parsed by VersionUtils.parseVersion, against each listed
 * version string, using the operator handled by ValueListCondition. load caches the parsed current
 * version before compareValue runs.
 */
package com.brivirel.am3.rule;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.SummaryLogger;
import com.brivirel.am3.util.VersionUtils;

public class AppVersionCondition extends StringListCondition {

    private int version;

    public AppVersionCondition(JSONObject json, int order) throws JSONException {
        super(json, order);
    }

    @Override
    protected void load(RuleContext context) {
        String sversion = DeviceInfo.getInstance().getVersionName();
        version = VersionUtils.parseVersion(sversion);

        SummaryLogger.log(getType(), "app version = %s", sversion);
    }

    @Override
    protected int compareValue(String value) {
        int value_version = VersionUtils.parseVersion(value);
        // Positive when the app version is above the listed one, zero when equal and negative when
        // below; compareAll and containsValue test this sign.
        return version - value_version;
    }

}
