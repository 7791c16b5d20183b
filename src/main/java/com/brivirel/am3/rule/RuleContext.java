/*
 * Carries what a condition needs for one evaluation: the triggering event, the session manager
 * with its config and stats, and whether this is the first run. All fields are set once in the
 * constructor and have no setters.
 */
package com.brivirel.am3.rule;

import com.brivirel.am3.core.SessionManager;
import com.brivirel.am3.model.Event;

public class RuleContext {

    private Event event;
    private SessionManager session;
    private boolean firstRun;

    public RuleContext(Event event, SessionManager session, boolean firstRun) {
        this.event = event;
        this.session = session;
        this.firstRun = firstRun;
    }

    public Event getEvent() {
        return event;
    }

    public SessionManager getSession() {
        return session;
    }

    /**
     * Read through the session's credentials on each call, so the session must have credentials.
     */
    public String getUserId() {
        return session.getCredentials().getUserId();
    }

    /**
     * EventCondition reads this to decide whether to add one to the stored event count.
     */
    public boolean isFirstRun() {
        return firstRun;
    }

}
