/*
 * Matches when the device's advertising id equals one of the ids listed in the rule JSON. A rule
 * with no id list matches every device. The list is built once in the constructor and read on each
 * matches call.
 */
package com.brivirel.am3.rule;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.SummaryLogger;

public class AdvertisingIdCondition extends Condition {

    private List<String> ids;

    public AdvertisingIdCondition(JSONObject json, int order) {
        super(json, order);

        // optJSONArray yields null when the key is absent or not an array. In that case, or when
        // the array is empty, ids stays null and matches returns true.
        JSONArray values = json.optJSONArray("_f416acac40b00cabb678b28312cf4819");
        if (values != null && values.length() > 0) {
            ids = new LinkedList<>();
            for (int i = 0; i < values.length(); i++) {
                ids.add(values.optString(i));
            }
        }
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        if (ids == null) {
            return true;
        }

        String adId = DeviceInfo.getInstance().getAdvertisingId();
        SummaryLogger.log(getType(), "ads id = %s", adId);

        // A null advertising id never equals a listed id, so the condition fails whenever ids are
        // listed.
        if (adId != null) {
            for (String id : ids) {
                if (adId.equals(id)) {
                    return true;
                }
            }
        }

        return false;
    }

}
