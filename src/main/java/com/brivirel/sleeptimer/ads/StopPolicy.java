/*
 * Each moment carries the event name that AdLifecycleHelper passes to InterstitialHelper, while
 * saved state stores the constant's name instead.
 */
package com.brivirel.sleeptimer.ads;

/**
 * The moments an event interstitial may be shown at; each names its switch in the interstitial
 * config.
 */
public enum StopPolicy {
    ON_PLAYER_CLOSE("on_player_close"),
    ON_ADD_FAVORITES("on_add_favorites"),
    ON_TIMER_SET("on_timer_set"),
    ON_TAB_SWITCH("on_tab_switch");

    private final String eventName;

    StopPolicy(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
