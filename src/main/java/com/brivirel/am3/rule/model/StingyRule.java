/*
 * Parses the stingy-user setting: a threshold, a flag for whether an ad id is required, and a list
 * of bundles, each one a list of package names. The class only holds these parsed values for its
 * getters to return.
 */
package com.brivirel.am3.rule.model;

import com.brivirel.am3.rule.experiment.Experiment;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who counts as a stingy user: one with fewer than threshold of the listed bundles installed (a
 * bundle counts when any of its packages is installed).
 */
public class StingyRule extends Experiment {

    private final int threshold;
    private final List<List<String>> bundles = new LinkedList<>();
    private final boolean adIdRequired;

    public StingyRule(JSONObject json) throws JSONException {
        // A missing threshold reads as 0 and a missing flag reads as false.
        threshold = json.optInt("threshold");
        adIdRequired = json.optBoolean("adIdRequired");
        JSONArray array = json.optJSONArray("bundles");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each bundle must itself be an array; an entry that is not an array throws
                // JSONException and the whole rule fails to parse. A missing bundles array just
                // leaves the list empty.
                JSONArray bundleJson = array.getJSONArray(i);
                List<String> bundle = new LinkedList<>();
                for (int j = 0; j < bundleJson.length(); j++) {
                    bundle.add(bundleJson.getString(j));
                }
                bundles.add(bundle);
            }
        }
    }

    public int getThreshold() {
        return threshold;
    }

    public List<List<String>> getBundles() {
        return bundles;
    }

    public boolean isAdIdRequired() {
        return adIdRequired;
    }
}
