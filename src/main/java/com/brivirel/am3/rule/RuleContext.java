package com.brivirel.am3.rule;

import com.brivirel.am3.core.SessionManager;
import com.brivirel.am3.model.Event;

public class RuleContext {

    private Event store;
    private SessionManager profile;
    private boolean firstRun;

    public RuleContext(Event store, SessionManager profile, boolean firstRun) {
        this.store = store;
        this.profile = profile;
        this.firstRun = firstRun;
    }

    public Event getStore() {
        return store;
    }

    public SessionManager getProfile() {
        return profile;
    }

    /**
     * Read through the profile's credentials on each call, so the profile must have credentials.
     */
    public String getRegion() {
        return profile.getCredentials().getUserId();
    }

    /**
     * Fixed at construction; EventCondition adds one to its count when this is false.
     */
    public boolean isFirstRun() {
        return firstRun;
    }

}
