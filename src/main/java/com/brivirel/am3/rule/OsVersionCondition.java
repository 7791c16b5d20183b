/*
 * Loads the device API level in load, then compares it with each listed level.
 */
package com.brivirel.am3.rule;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.SummaryLogger;

/**
 * Compares the device's Android API level with the listed levels.
 */
public class OsVersionCondition extends IntegerListCondition {

    private int sdk;

    public OsVersionCondition(JSONObject json, int order) throws JSONException {
        super(json, order);
    }

    @Override
    protected void load(RuleContext context) {
        // sdk stays 0 until load has run, so compareValue gives a meaningful result only after it.
        sdk = DeviceInfo.getInstance().getSdkVersion();
        SummaryLogger.log(getType(), "os version = %d", sdk);
    }

    @Override
    protected int compareValue(Integer value) {
        // Positive when the device is newer: API 30 against 26 gives 4.
        return sdk - value.intValue();
    }

}
