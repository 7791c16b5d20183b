/*
 * Static helpers that the session uses against a loaded SessionConfig. They check a spot name
 * against the disabled list, look up the spot for a call's type and name, and run the spot's
 * inventory filters.
 */
package com.brivirel.am3.core;

import com.brivirel.am3.model.Event;
import com.brivirel.am3.model.SessionConfig;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.rule.RuleContext;

import java.util.List;
import java.util.Map;

/**
 * Finds the spot of a call in the session config and checks the spot-level rules.
 */
class SpotRules {

    /**
     * @return true when the config disables the spot for this app version
     */
    static boolean isSpotDisabled(SessionConfig config, SpotType type, String name) {
        List<String> disabled = config.getDisabledSpots();
        // A null list or a null name means the spot is not disabled.
        return disabled != null && name != null && disabled.contains(name);
    }

    /**
     * The spot of the same type and name. The automatic spot is the AUTO one, and an AD call
     * without a spot of its own falls back to the AD spot "*".
     */
    static Event findSpot(SessionConfig config, SpotType type, String name) {
        Map<String, Event> events = config.getEvents();
        if (events == null) {
            return null;
        }
        Event fallback = null;
        // An AD spot matching by name returns at once, but the "*" fallback keeps the last one
        // seen, and the order follows the map's iteration. Example: for an AD call "menu" with
        // spots "*" and "menu", "menu" is returned; for an AD call "pause", "*" is returned.
        for (Event event : events.values()) {
            if (event.getSpotType() != type) {
                continue;
            }
            // For AUTO the name is ignored, so the first AUTO spot in iteration order is returned.
            if (type == SpotType.AUTO || (name != null && name.equals(event.getName()))) {
                return event;
            }
            if (type == SpotType.AD && "*".equals(event.getName())) {
                fallback = event;
            }
        }
        return fallback;
    }

    static boolean matchesInventory(Event event, SessionManager session) {
        // A spot without condition params always matches; otherwise every filter must pass against
        // a fresh RuleContext built for this event and session.
        return event.getConditionParams() == null
                || event.getConditionParams().matches(new RuleContext(event, session, true));
    }

    /**
     * Nothing in the config needs applying beyond what the session keeps.
     */
    static void applyConfig(SessionConfig config, String apiKey) {
    }
}
