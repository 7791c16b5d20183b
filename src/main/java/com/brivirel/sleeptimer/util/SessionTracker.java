/*
 * Tracks an app-wide session from activity lifecycle callbacks by counting started activities. The
 * first start opens the session and notifies listeners. When the count falls to zero, listeners
 * hear onSessionStopped and a finish message is posted to fire after 2000 ms; a start within that
 * window cancels it. A stop caused by a configuration change neither notifies nor schedules a
 * finish.
 */
package com.brivirel.sleeptimer.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class SessionTracker implements Application.ActivityLifecycleCallbacks, Handler.Callback {

    private boolean initialized;
    private int startedCount;
    private boolean inSession;
    private boolean changingConfigurations;

    private Set<SessionListener> listeners = new HashSet<>();
    /**
     * Handler(Callback) binds to the looper of the thread that builds the tracker, so getInstance
     * must first run on a thread with a looper, such as the main thread.
     */
    private Handler handler = new Handler(this);

    private static SessionTracker instance;

    public static SessionTracker getInstance() {
        if (instance == null) {
            synchronized (SessionTracker.class) {
                if (instance == null) {
                    instance = new SessionTracker();
                }
            }
        }

        return instance;
    }

    private SessionTracker() {

    }

    /**
     * Idempotent: a second call only logs, so the callbacks are never registered twice.
     */
    public void init(Application application) {
        if (!initialized) {
            application.registerActivityLifecycleCallbacks(this);
            initialized = true;
        } else {
            log("Already initialized");
        }
    }

    public void addListener(SessionListener listener) {
        // A HashSet keeps one copy of each listener and gives no notification order.
        listeners.add(listener);
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    public boolean isSessionActive() {
        return inSession;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        log("onActivityCreated : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log("onActivityStarted : " + activity.getClass().getSimpleName());
        // Cancelled first so a pending finish cannot end the session that this start continues.
        cancelFinish();
        startedCount++;
        // A start while the session is still open brings the user back before it finished.
        if (startedCount == 1 && inSession) {
            for (SessionListener listener : listeners) {
                listener.onSessionMayStart(activity);
            }
        }
        if (startedCount == 1 && !inSession && !changingConfigurations) {
            startSession(activity);
        }
        // Reset on every start, so the flag covers only the first start after that stop.
        changingConfigurations = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log("onActivityResumed : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log("onActivityPaused : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log("onActivityStopped : " + activity.getClass().getSimpleName());

        startedCount--;
        // Keeps the count from going negative when a stop arrives without a counted start, such as
        // for an activity started before init registered the callbacks.
        if (startedCount < 0) {
            startedCount = 0;
        }

        if (inSession && startedCount == 0) {
            // During a rotation the recreated activity starts again soon, so the session is left
            // open and no finish is scheduled.
            changingConfigurations = activity.isChangingConfigurations();
            if (!changingConfigurations) {
                for (SessionListener listener : listeners) {
                    listener.onSessionStopped(activity);
                }
                scheduleFinish();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log("onActivityDestroyed : " + activity.getClass().getSimpleName());
    }

    private void startSession(Activity activity) {
        log("Session is starting");
        // Set before notifying, so listeners see isSessionActive as true.
        inSession = true;
        for (SessionListener listener : listeners) {
            log("Notifying " + listener + " about session start");
            listener.onSessionStarted(activity);
        }
    }

    private void finishSession() {
        log("Session is finishing");
        for (SessionListener listener : listeners) {
            log("Notifying " + listener + " about session stop");
            listener.onSessionFinished();
        }
        // Cleared only after notifying, so isSessionActive is still true inside onSessionFinished.
        inSession = false;
    }

    private void scheduleFinish() {
        // Any pending finish is removed first, so at most one is queued. For example, a stop at 0
        // ms schedules a finish at 2000 ms, and a start at 500 ms cancels it.
        handler.removeMessages(SESSION_FINISH_DELAYED);
        handler.sendEmptyMessageDelayed(SESSION_FINISH_DELAYED, DELAY_SESSION_FINISH);
        log("Session finish is scheduled [" + DELAY_SESSION_FINISH + " ms]");
    }

    private void cancelFinish() {
        handler.removeMessages(SESSION_FINISH_DELAYED);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == SESSION_FINISH_DELAYED) {
            // Rechecked because an activity may have started without the message being removed
            // first.
            if (startedCount == 0) {
                finishSession();
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private static final int SESSION_FINISH_DELAYED = 123;
    private static final long DELAY_SESSION_FINISH = 2000;

    private void log(String msg) {
        Timber.d(msg);
    }

    public interface SessionListener {
        /**
         * An activity starts while the session waits to finish; most listeners ignore it.
         */
        default void onSessionMayStart(Activity activity) {
        }

        void onSessionStarted(Activity activity);

        void onSessionStopped(Activity activity);

        void onSessionFinished();
    }
}
