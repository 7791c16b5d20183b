package com.brivirel.am3.core;

import com.brivirel.am3.bucketing.Buckets;
import com.brivirel.am3.model.Event;
import com.brivirel.am3.model.creative.ActionRule;
import com.brivirel.am3.model.creative.Creative;
import com.brivirel.am3.model.Action;
import com.brivirel.am3.util.LocaleUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class CreativeSelector
{
	/**
	 * Get next creative to display
	 *
	 * @param event to check
	 * @param action to check
	 * @param session to check
	 */
	public static Creative selectCreative(Event event, Action action, SessionManager session)
	{
		Creative creative = null;

        // A null variant, or no creatives for the locale or "en", makes this return null.
        ActionRule variant = selectVariant(event, action, session);

        if (variant != null) {
            List<Creative> creatives = getLocalizedCreatives(variant);
            if (creatives != null && !creatives.isEmpty()) {
                creative = pickWeightedCreative(creatives);
            }
        }

		return creative;
	}

    /**
     * Select Rule, that have to be used, by bucketing the user
     *
     * @param event to check
     * @param action to check
     * @param session to check
     * @return selected variant or null
     */
    private static ActionRule selectVariant(Event event, Action action, SessionManager session)
    {
        ActionRule rule = null;

        List<ActionRule> variants = action.getRules();

        if (variants != null && !variants.isEmpty())
        {
            if (variants.size() == 1) {
                rule = variants.get(0);
            } else {
                //select by user bucket
                int buckets = variants.size();
                int bucket = Buckets.bucket(session.getCredentials().getUserId(), action.getId());
                // The variant index is the bucket modulo the variant count. Example: bucket 7 with
                // 3 variants selects index 1.
                rule = variants.get(bucket % buckets);
            }
        }

        return rule;
    }

    /**
     * Get creatives list depends on rule and locale
     *
     * @param variant to use
     * @return list od creatives or null
     */
    private static List<Creative> getLocalizedCreatives(ActionRule variant) {
        List<Creative> creatives = null;

        Map<String, List<Creative>> creativesByLang = variant.getCreativesByLocale();

        if (creativesByLang != null && !creativesByLang.isEmpty())
        {
            // Falls back to the "en" creatives only when the device language key has no entry at
            // all. An empty list for that key does not trigger the fallback.
            String localeKey = LocaleUtils.toLanguageKey(Locale.getDefault());
            creatives = creativesByLang.get(localeKey);

            if (creatives == null) {
                creatives = creativesByLang.get("en");
            }
        }

        return creatives;
    }
	
	/**
	 * Select weighted creative based on it's weight value
	 * 
	 * @param creatives to select
	 * @return selected weighted creative
	 */
	private static Creative pickWeightedCreative(List<Creative> creatives)
	{
		Creative selected = null;
		
		//detect weight for each for ranges
		double totalWeight = 0;
		for (Creative creative : creatives) {
			totalWeight += creative.getWeight();
		}
		
		double val = new Random().nextDouble();
		double weightRangeTo = 0;
		
		for (Creative creative : creatives) 
		{
			// Same cumulative-range pick as in CampaignFilter. Example: weights 2, 2 and 4 give
			// bounds 0.25, 0.5 and 1.0.
			weightRangeTo += creative.getWeight() / totalWeight;
			if (weightRangeTo >= val) {
				//seems like have found
				selected = creative;
				break;
			}
		}
		
		// Guards against rounding leaving the last bound just below val.
		if (selected == null) { 
			//out of bounds???
			selected = creatives.get(0);
		}		
		
		return selected;
	}		
}
