/*
 * Matches the device model against model names from the rule JSON, using the operator handled by
 * ValueListCondition. The constructor already filters the list by the current model. load reads
 * the model again at match time into the model field.
 */
package com.brivirel.am3.rule;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.SummaryLogger;

public class DeviceModelCondition extends ValueListCondition<String> {

    private String model;

    public DeviceModelCondition(JSONObject json, int order) throws JSONException {
        super(json, order);

        String currentModel = DeviceInfo.getInstance().getModel();
        List<String> values = new LinkedList<>();

        // keeps the first entry so the list is never empty, plus entries equal to this device's model
        JSONArray array = json.getJSONArray("_f416acac40b00cabb678b28312cf4819");
        for (int i = 0; i < array.length(); i++) {
            String value = array.getString(i);
            // Example: on model "B" the list ["A","B","C"] becomes ["A","B"]; on model "D" it
            // becomes ["A"]. An empty array gives an empty list, which ValueListCondition treats
            // as no match.
            if (values.size() == 0 || (currentModel != null &&
                    currentModel.equals(value))) {
                values.add(value);
            }
        }
        setValues(values);
    }

    @Override
    protected void load(RuleContext context) {
        model = DeviceInfo.getInstance().getModel();
        SummaryLogger.log(getType(), "model = %s", model);
    }

    @Override
    protected int compareValue(String value) {
        // An unknown model compares as -1 against every entry, so IN never matches and NOT_IN
        // always does.
        if (model == null) {
            return -1;
        } else {
            // Models have no order, so 1 means only "different"; the ordering operators therefore
            // see each entry as either equal or greater.
            return model.equals(value) ? 0 : 1;
        }
    }

}
