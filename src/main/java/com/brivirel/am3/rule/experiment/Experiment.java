/*
 * Base type for the named settings of the experiments block; parse builds the subclass that a
 * known name stands for.
 */
package com.brivirel.am3.rule.experiment;

import com.brivirel.am3.rule.model.StingyRule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A setting of the config's experiments block, looked up by its name.
 */
public abstract class Experiment {

    /**
     * @return the experiment of that name, or null for a name this SDK does not know
     */
    public static Experiment parse(JSONObject json, String name) throws JSONException {
        // Only "stingyUsers" is known. Any other name returns null without reading the JSON, so an
        // unknown experiment is ignored instead of failing the parse.
        if ("stingyUsers".equals(name)) {
            return new StingyRule(json);
        }
        return null;
    }
}
