/*
 * Reads the listed integers from JSON and hands them to the list condition; subclasses decide how
 * the device value compares with each one.
 */
package com.brivirel.am3.rule;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IntegerListCondition extends ValueListCondition<Integer> {

    public IntegerListCondition(JSONObject json, int order) throws JSONException {
        super(json, order);

        List<Integer> values = new LinkedList<>();
        // getJSONArray and getInt throw JSONException when the array is missing or an element
        // cannot be read as an integer. A bad list therefore makes parsing of the whole condition
        // fail, rather than the element being skipped.
        JSONArray array = json.getJSONArray("_f416acac40b00cabb678b28312cf4819");
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getInt(i));
        }
        setValues(values);
    }

}
