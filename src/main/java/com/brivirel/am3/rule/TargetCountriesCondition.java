/*
 * Matches the country from the session config against the listed country codes, ignoring case. The
 * entry "WW" matches any country, even an unknown one.
 */
package com.brivirel.am3.rule;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.util.SummaryLogger;

public class TargetCountriesCondition extends StringListCondition {

    private String country;

    public TargetCountriesCondition(JSONObject json, int order) throws JSONException {
        super(json, order);
    }

    @Override
    protected void load(RuleContext context) {
        country = context.getSession().getConfig().getCountry();
        SummaryLogger.log(getType(), "country = %s", country);
    }

    @Override
    protected int compareValue(String value) {
        // Results are only 0 or 1, so IN and NOT_IN give the meaningful answers. Under ordering
        // operators, GREATER_OR_EQUAL always holds and LESS never does.
        if (value.equalsIgnoreCase("WW")) {
            return resultFor(true);
        } else if (country == null) {
            return resultFor(false);
        } else {
            return resultFor(country.equalsIgnoreCase(value));
        }
    }

    private int resultFor(boolean match) {
        return match ? 0 : 1;
    }

}
