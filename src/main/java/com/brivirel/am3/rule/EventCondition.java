/*
 * Decides whether the current occurrence of an event is a hit, using the counter SpotDao keeps for
 * the event's counter key and the user. In exactly mode it matches one occurrence number.
 * Otherwise it matches a repeating pattern that starts at interval and steps by count. The count
 * mode chooses between the total count and the count for the current version code.
 */
package com.brivirel.am3.rule;

import org.json.JSONObject;

import com.brivirel.am3.model.Action;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.db.SpotDao;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.am3.util.SummaryLogger;

public class EventCondition extends Condition {

    // 0 - EXACTLY count, 1 - INTERVAL
    private int exactly;
    private int count;
    private int interval;
    private CountMode mode;

    public EventCondition(JSONObject json, int order) {
        super(json, order);

        // Any value other than "exactly", including a missing one, selects the interval mode.
        String sexactly = json.optString("_a1c56a1c4cb78d83e03d85b3c89b08cc");
        if ("exactly".equals(sexactly)) {
            exactly = 0;
        } else {
            exactly = 1;
        }

        count = json.optInt("_6e4c8e27a36841b9f7d7a50b2af13232");
        interval = json.optInt("_e77abe23a9f4c7d5b807b87281f4340d");
        mode = CountMode.parse(json.optString("_2ad44a4b687ec42628ef236d57eb5989"));
    }

    @Override
    public boolean matches(Action action, RuleContext context) {
        int index = 0;

        Spot spot = SpotDao.load(context.getEvent().getCounterKey(),
                context.getUserId());
        SummaryLogger.dump(spot);

        // No stored counter counts as zero. A counter recorded under another version code also
        // counts as zero in per-version mode.
        if (spot == null) {
            index = 0;
        } else {
            if (mode == CountMode.Absolute) {
                index = spot.getTotalCount();
            } else {
                if (DeviceInfo.getInstance().getVersionCode() == spot.getVersionCode()) {
                    index = spot.getVersionCount();
                } else {
                    index = 0;
                }
            }
        }

        // Outside the first run, one is added to the stored count before comparing.
        if (!context.isFirstRun()) {
            index += 1;
        }

        if (exactly == 0) {
            return index == count;
        } else {
            // Example: interval 3 with count 2 matches indexes 3, 5, 7 and so on. A count of 0
            // would make the modulo divide by zero, so it never matches instead.
            if (count != 0) {
                return index >= interval && (index - interval) % count == 0;
            }
        }

        return false;
    }

}
