/*
 * Asks the Android package manager whether the application id of the action is installed, and logs
 * the answer before returning.
 */
package com.brivirel.am3.rule;

import android.content.pm.PackageManager;

import org.json.JSONObject;

import com.brivirel.am3.core.Am3Sdk;
import com.brivirel.am3.model.Action;
import com.brivirel.am3.util.SummaryLogger;

/**
 * Matches when the application the campaign promotes is not installed.
 */
public class AdvertisementApplicationCondition extends Condition {

    public AdvertisementApplicationCondition(JSONObject json, int order) {
        super(json, order);
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        String appId = action.getApplicationId();
        boolean installed = false;
        // With no application id nothing is looked up, so installed stays false and the condition
        // matches.
        if (appId != null) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the next line means it is installed.
                Am3Sdk.getApplication().getPackageManager().getPackageInfo(appId, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        SummaryLogger.log(getType(), "%s installed = %b", appId, installed);
        return !installed;
    }

}
