/*
 * Follows the app's foreground state through activity lifecycle callbacks that init registers, and
 * owns the current SessionManager. It counts started activities, creates a session on the first
 * resume after the count rises from zero, and ends the session through a delayed Handler message
 * once the count falls back to zero. A stop caused by a configuration change neither schedules
 * that message nor marks the session paused. Requests that arrive while there is no session are
 * buffered in a SessionRestoreData and passed into the next SessionManager.
 */
package com.brivirel.am3.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivirel.am3.AdEventListener;
import com.brivirel.am3.MessageListener;
import com.brivirel.am3.SessionListener;
import com.brivirel.am3.SessionState;
import com.brivirel.am3.ValueListener;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.util.AdjustPrefs;
import com.brivirel.am3.util.Logger;

import java.util.Iterator;
import java.util.List;

public class SessionTracker implements Application.ActivityLifecycleCallbacks, Handler.Callback, SessionListener {
    private static SessionTracker instance;
    private List<SessionListener> listeners;
    private SessionManager session;
    private String sessionId;
    private AdSettings config;
    private MessageListener messageListener;

    /**
     * Number of activities started but not yet stopped. It is clamped at zero, and a move from
     * zero to one means the app came to the foreground.
     */
    private int activityCount;
    /**
     * Recorded when the last activity stops, and true if that stop came from a configuration
     * change such as rotation. It lets the following start skip the resume handling, and every
     * start clears it.
     */
    private boolean changingConfigurations;
    /**
     * Set when the first activity starts with no session. The session is then created in
     * onActivityResumed, where an activity is available to attach.
     */
    private boolean pendingSessionStart;
    /**
     * Spot, eCPM and messages-enabled requests made while session is null. They are handed to the
     * next SessionManager and then dropped.
     */
    private SessionManager.SessionRestoreData pendingEvents;
    private boolean inForeground;
    /**
     * Handler(Callback) binds to the Looper of the thread that first calls getInstance, so the
     * delayed finish message is handled on that thread.
     */
    private Handler handler = new Handler(this);

    public static SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    private SessionTracker() {
    }

    /**
     * Needs Am3Sdk.initialize to have run first, because it uses getApplication. Activities
     * started before this call are never counted, which is one reason onActivityStopped clamps the
     * count.
     */
    public void init(AdSettings config) {
        this.config = config;
        Am3Sdk.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug("onActivityCreated : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug("onActivityStarted : " + activity.getClass().getSimpleName());
        if (++activityCount == 1) {
            if (!changingConfigurations) {
                inForeground = true;
            }
            // With an existing session, a normal return to the foreground cancels any pending
            // finish and marks the session resumed. After a rotation, no finish was scheduled and
            // resumed was never cleared, so nothing needs undoing.
            if (session != null) {
                if (!changingConfigurations) {
                    cancelFinish();
                    session.setResumed(true);
                }
            } else {
                pendingSessionStart = true;
            }
        }
        if (session != null) {
            session.onActivityStarted(activity);
        }
        // Clearing the flag after every start limits it to the one start that follows the stop it
        // was recorded on.
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug("onActivityStopped : " + activity.getClass().getSimpleName());
        // Activities that were started before init can produce stops with no matching start, so
        // the count is clamped at zero.
        activityCount--;
        if (activityCount < 0) {
            activityCount = 0;
        }
        if (session != null) {
            session.onActivityStopped(activity);
            if (activityCount == 0) {
                // Example: the user presses Home with one activity open. The count goes from 1 to
                // 0, isChangingConfigurations is false, so the session is marked not resumed and a
                // finish is scheduled unless the session reports it is on screen.
                changingConfigurations = activity.isChangingConfigurations();
                if (!changingConfigurations) {
                    session.setResumed(false);
                }
                if (!session.isOnScreen() && !changingConfigurations) {
                    scheduleFinish();
                }
            }
        }
        inForeground = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug("onActivityDestroyed : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug("onActivityResumed : " + activity.getClass().getSimpleName());
        // startSession has to come before setResumed, because session is null until startSession
        // assigns it.
        if (pendingSessionStart) {
            pendingSessionStart = false;
            startSession(activity);
            session.setResumed(true);
        }
        if (session != null) {
            // Every resume attaches the resumed activity to the session, and onActivityPaused
            // detaches it again.
            session.attachActivity(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug("onActivityPaused : " + activity.getClass().getSimpleName());
        if (session != null) {
            session.detachActivity(activity);
        }
        inForeground = false;
    }

    public SessionManager getSession() {
        return session;
    }

    @Override
    public void onStateChanged(SessionState newState, SessionState oldState) {
        if (listeners != null) {
            for (SessionListener listener : listeners) {
                listener.onStateChanged(newState, oldState);
            }
        }
    }

    /**
     * The buffered requests are replayed through the new session's constructor. Clearing
     * pendingEvents afterwards keeps a later session from receiving them a second time.
     */
    private void startSession(Activity activity) {
        session = new SessionManager(pendingEvents);
        session.start(config, this);
        pendingEvents = null;

    }

    /**
     * Nulling session makes the next first start set pendingSessionStart, so a fresh session is
     * created on the next resume.
     */
    private void endSession() {
        Logger.info("Session is finishing");
        session.finish();
        session = null;
    }

    private void scheduleFinish() {
        // The delay comes from AdjustPrefs. cancelFinish removes the message with the same what
        // value, 1, when an activity starts before the delay runs out.
        long finishDelay = AdjustPrefs.getSessionFinishDelay();
        handler.sendEmptyMessageDelayed(1, finishDelay);
        Logger.info("Session finish is scheduled [%d ms]", finishDelay);
    }

    private void cancelFinish() {
        handler.removeMessages(1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // finish message, handled only when no activity is started
        if (msg.what == 1 && activityCount == 0) {
            endSession();
        }
        // Returning false also passes the message to Handler.handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Forwards the request to the live session, or otherwise queues it. For example, a call made
     * before the first resume adds one PendingSpotRequest, which startSession then hands to the
     * new SessionManager.
     */
    public void showOrQueueSpot(SpotType type, String spot, AdEventListener listener) {
        if (session != null) {
            session.showOrQueueSpot(type, spot, listener);
        } else {
            if (pendingEvents == null) {
                pendingEvents = new SessionManager.SessionRestoreData();
            }
            pendingEvents.getPendingSpots().add(new SessionManager.PendingSpotRequest(type, spot, listener));
        }
    }

    public void obtainEcpmOrQueue(SpotType type, String spot, ValueListener listener) {
        if (session != null) {
            session.obtainEcpmOrQueue(type, spot, listener);
        } else {
            if (pendingEvents == null) {
                pendingEvents = new SessionManager.SessionRestoreData();
            }
            pendingEvents.getPendingEcpms().add(new SessionManager.PendingEcpmRequest(type, spot, listener));
        }
    }

    /**
     * Without a session, queued spot requests are matched by listener identity and removed. A null
     * listener removes nothing from the queue.
     */
    public void cancelPendingSpots(AdEventListener listener) {
        if (session != null) {
            session.cancelPendingSpots(listener);
        } else {
            if (pendingEvents != null && listener != null) {
                Iterator<SessionManager.PendingSpotRequest> it = pendingEvents.getPendingSpots().iterator();
                while (it.hasNext()) {
                    if (listener == it.next().listener) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * When queued, only the last value is kept, because each call overwrites the flag in the
     * shared SessionRestoreData.
     */
    public void setMessagesEnabled(boolean enabled) {
        if (session != null) {
            session.setMessagesEnabled(enabled);
        } else {
            if (pendingEvents == null) {
                pendingEvents = new SessionManager.SessionRestoreData();
            }
            pendingEvents.setMessagesEnabled(enabled);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

}
