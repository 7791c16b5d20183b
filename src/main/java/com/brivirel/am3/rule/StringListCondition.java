/*
 * Base for list conditions over strings. It copies every entry of the JSON array under its list
 * key, in order, into the list that ValueListCondition iterates. getJSONArray throws JSONException
 * when that array is missing.
 */
package com.brivirel.am3.rule;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StringListCondition extends ValueListCondition<String> {

    public StringListCondition(JSONObject json, int order) throws JSONException {
        super(json, order);

        List<String> values = new LinkedList<>();
        JSONArray array = json.getJSONArray("_f416acac40b00cabb678b28312cf4819");
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getString(i));
        }
        setValues(values);
    }

}
