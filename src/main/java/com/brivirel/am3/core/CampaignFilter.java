package com.brivirel.am3.core;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.model.Event;
import com.brivirel.am3.model.Placement;
import com.brivirel.am3.model.SessionConfig;
import com.brivirel.am3.rule.Condition;
import com.brivirel.am3.rule.RuleContext;
import com.brivirel.am3.task.TaskQueue;
import com.brivirel.am3.util.Logger;
import com.brivirel.am3.util.SummaryLogger;
import com.brivirel.am3.util.TaskQueues;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Selection runs in three stages: filter by placement group and conditions, keep the campaigns
 * close to the top weight, then make a weighted random pick.
 */
public class CampaignFilter
{
	/**
	 * Get next campaign to execute
	 * 
	 * @param event to check
	 * @param session to check
	 * @param isFirstRun true if this is first user session
	 * @return selected campaign or null if nothing found
	 */
    public static Action selectCampaign(Event event, SessionManager session, boolean isFirstRun)
    {
    	Action selected = null;
    	
    	List<Action> actions = event.getActions();
    	if (actions != null && !actions.isEmpty())
		{
			// From here on the list is the newly built one, so the later sort does not reorder the
			// event's own list.
			actions = filterCampaigns(actions, event, session, isFirstRun);
			if (actions != null && !actions.isEmpty()) {
				if (actions.size() == 1) {
					selected = actions.get(0);
				} else {
					selected = selectTopCampaign(actions, session.getConfig());
				}
			}
		}
		
		return selected;
    }

    /**
	 * Detect campaigns, that matches to all assigned filters
	 * 
	 * @param actions the campaigns to filter
	 * @return list of campaigns matched to all assigned filters or null if no campaigns
	 */
    private static List<Action> filterCampaigns(List<Action> actions, Event event, SessionManager session, boolean isFirstRun)
    {
    	List<Action> filtered = null;
    	
    	if (actions != null && !actions.isEmpty())
		{
    		filtered = new LinkedList<>();
    		
    		// The ticket is released in finally, even if a condition throws.
    		TaskQueue.Ticket ticket = TaskQueues.selection.acquire();
    		try {
        		List<List<Placement>> placements = session.getConfig().getPlacementGroups();
        		// Groups are tried in config order, and the first group with any passing action
        		// wins. Actions whose placement is in no group are never selected. With no groups,
        		// an empty list is returned and selectCampaign yields null.
        		for (List<Placement> group : placements)
        		{
        			//assign campaigns to placement groups
        			for (Action action : actions)
        			{
                        //exclude actions outside of the group
                        if (group.contains(action.getPlacement())) {
                            //filter by rules
                            if (passesFilters(action, event, session, isFirstRun)) {
                                filtered.add(action);
                            }
                        }
        			}
        			
        			if (!filtered.isEmpty()) {
        				break;
        			}
        		}
    		} finally {
    			ticket.release();
			}
		}
    	
    	return filtered;
    }
		
	/**
	 * Check if campaign matches all filters specified for the campaign
	 * 
	 * @param action to check
	 * @return true if all filters passed
	 */
	private static boolean passesFilters(Action action, Event event, SessionManager session, boolean isFirstRun)
	{
		Logger.debug("filter campaign %s : %s", action.getPlacement(), action.getName());

		long startTime = System.currentTimeMillis();

		boolean result = true;

		if (action.getConditions() != null) {
			RuleContext ctx = new RuleContext(event, session, isFirstRun);

			for (Condition condition : action.getConditions()) {
				long conditionStart = System.currentTimeMillis();

                SummaryLogger.log(condition.getType(), "started");

				boolean conditionMatches = condition.matches(action, ctx);

                SummaryLogger.log(condition.getType(), "result = %b", conditionMatches);
                SummaryLogger.log(condition.getType(), "finished %dms", (System.currentTimeMillis() - conditionStart));

				// Stops at the first failing condition. A campaign with null conditions always
				// passes.
				if (!conditionMatches) {
					result = false;
					break;
				}
			}
		}

		Logger.debug("campaign '%s' is filtered [%dms]", action.getName() != null ? action.getName() : action.getId(), System.currentTimeMillis() - startTime);

		return result;
	}

	/**
	 * Apply selection algorithm against campaigns
	 * 
	 * @param actions actions to select
	 * @return select a top campaign if there are more than 1 
	 */
    private static Action selectTopCampaign(List<Action> actions, SessionConfig config)
	{
		Action selected = null;
		
		//sort by weight (highest first)
		Collections.sort(actions, new CampaignComparator()); 
		
		//leave in list only top campaigns
		selected = actions.get(0);
		List<Action> tops = new LinkedList<Action>();
		tops.add(selected);
		// The width of the tolerance band comes from the top campaign's placement only.
		double wPct = getWeightFor(selected.getPlacement(), config);
		for (int i=1; i<actions.size(); i++) {
			Action current = actions.get(i);
			// Keeps campaigns whose relative weight drop is within wPct. Example: top weight 10
			// and wPct 0.2 keep weight 8 (drop 0.2) but stop at 7 (drop 0.3).
			if (1 - (current.getWeight() / selected.getWeight()) <= wPct) {
				tops.add(current);
			} else {
				//since list is sorted we stop at the first not matched campaign
				break;
			}
		}
		
		if (tops.size() == 1) {
			selected = tops.get(0); 
		} else {
			selected = pickWeightedCampaign(tops);
		}
		
		return selected;
	}
    
    /**
     * Select weighted campaign based on it's weight value
     * 
     * @param campaigns to select
     * @return selected weighted campaign
     */
    private static Action pickWeightedCampaign(List<Action> campaigns)
	{
		Action weighted = null;
		
		//detect weight for each for ranges
		double totalWeight = 0;
		for (Action campaign : campaigns) {
			totalWeight += campaign.getWeight();
		}
		
		double val = new Random().nextDouble();
		double weightRangeTo = 0;
		
		for (Action action : campaigns) 
		{
			weightRangeTo += action.getWeight() / totalWeight;
			// Cumulative normalized ranges. Example: weights 3 and 1 give bounds 0.75 and 1.0, so
			// val 0.5 picks the first and 0.9 the second.
			if (weightRangeTo >= val) {
				//seems like have found
				weighted = action;
				break;
			}
		}
		
		// Guards against rounding leaving the last cumulative bound just below val.
		if (weighted == null) {
			//out of bounds???
			weighted = campaigns.get(0);
		}
		
		return weighted;
	}	
    
    private static double getWeightFor(Placement placement, SessionConfig config)
    {
    	Map<Placement, Double> placementWeights = config.getPlacementWeights();
    	
    	double weight = 0.0d;
		if (placementWeights == null) {
			weight = config.getDefaultWeight();
		} else {
			Double w = placementWeights.get(placement);
			// A missing or zero placement weight falls back to the config default.
			weight = w != null && w != 0 ? w : config.getDefaultWeight();
		}
    	
    	return weight;
    }

	/**
	 * Comparator that sorts campaigns
	 * 
	 */
	private static class CampaignComparator implements Comparator
	{
		@Override
	    public int compare(Object o1, Object o2) {
	        Action first = (Action) o1;
	        Action second = (Action) o2;

	        return compareByWeight(first,second);
	    }
	    
	    public int compareByWeight(Action action1, Action action2) {
	    	// Arguments are swapped for descending order. Collections.sort is stable, so equal
	    	// weights keep their filtered order.
	    	return Double.compare(action2.getWeight(), action1.getWeight());
	    }
	}
}
