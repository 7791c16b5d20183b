/*
 * Moves request outcomes from worker threads to the main thread: each Callback method packs its
 * arguments into a Message for this Handler, which is bound to the main looper, and handleMessage
 * unpacks the message and calls the wrapped callback there. The wrapped callback is held weakly,
 * so once it has been collected, events are dropped without notice.
 */
package com.brivirel.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.lang.ref.WeakReference;

class UiCallbackHandler<T> extends Handler implements ConfigRequest.Callback<T> {

    // Weak reference to not to keep strong link to the original callback from the request
    private final WeakReference<ConfigRequest.Callback<T>> callbackRef;

    UiCallbackHandler(ConfigRequest.Callback<T> callback) {
        super(Looper.getMainLooper());
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // If the caller's callback has been collected, the message is ignored.
        if (callbackRef.get() != null) {
            switch (msg.what) {
                // The codes 0, 1 and 2 must match those used by onSuccess, onNotModified and
                // onFailure below.
                case 0:
                    Logger.info("AppSettings", "[UiCallbackWrapper] - received delegated event [SUCCESS]");
                    callbackRef.get().onSuccess((ConfigResult<T>) msg.obj);
                    break;

                case 1:
                    Logger.info("AppSettings", "[UiCallbackWrapper] - received delegated event [NO_UPDATES]");
                    callbackRef.get().onNotModified();
                    break;

                case 2:
                    Logger.info("AppSettings", "[UiCallbackWrapper] - received delegated event [FAIL]");
                    callbackRef.get().onFailure((ConfigRequest) ((Pair) msg.obj).first,
                            (Throwable) ((Pair) msg.obj).second);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onSuccess(ConfigResult<T> result) {
        // obtainMessage takes a pooled message already targeted at this handler, so sendToTarget
        // queues it on the main looper.
        Message message = obtainMessage(0);
        message.obj = result;
        message.sendToTarget();
    }

    @Override
    public void onNotModified() {
        obtainMessage(1).sendToTarget();
    }

    @Override
    public void onFailure(ConfigRequest<T> request, Throwable error) {
        Message message = obtainMessage(2);
        // A failure carries two values, so they travel together in a Pair and are split again in
        // case 2.
        message.obj = new Pair<>(request, error);
        message.sendToTarget();
    }
}
