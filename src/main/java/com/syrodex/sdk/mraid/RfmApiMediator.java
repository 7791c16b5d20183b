/*
 * Mediates an ad response that is shown either inline in a container or in a separate activity.
 * load() branches on canShow(): when true it only stores the response in pendingAd and reports an
 * event, and a later show() schedules a refresh timer and starts RFMActivity with the stored
 * content. When false it builds an RfmCreativeView right away, and show() just makes that view
 * visible. View events pass through the callbacks from createCallbacks() to the listener, and
 * reload() tears down the view and timer before resetting. State inherited from the base class
 * (listener, adInfo, isCancelled) gates most steps.
 */
package com.syrodex.sdk.mraid;

import android.content.Intent;
import android.view.View;

import com.syrodex.util.Logger;
import com.syrodex.util.UrlUtils;
import com.syrodex.sdk.AdInfo;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMActivity;
import com.syrodex.sdk.RefreshTimer;

class RfmApiMediator extends BaseMediator {

    /**
     * Inline view, created only by load() on the branch where canShow() is false; show() and
     * reload() check it for null before use.
     */
    private RfmCreativeView mrdView;
    /**
     * Set only by startRefresh(); reload() cancels it when present.
     */
    private RefreshTimer refreshTimer;
    /**
     * Response held between load() and show() on the activity path; launchActivity() reads its
     * content, so show() relies on an earlier load() having taken the canShow() branch.
     */
    private AdResponse pendingAd;

    @Override
    public void attach(MediatorListener listener, AdInfo adInfo) {
        super.attach(listener, adInfo);
    }

    @Override
    public void load(AdResponse adResponse) {

        // After cancellation a load is ignored: no view is built and the listener hears nothing.
        if (isCancelled) {
            return;
        }
        try {
            // canShow() picks the path: true defers display to an activity, false renders inline
            // now.
            if (canShow()) {

                pendingAd = adResponse;

                if (null != listener) {
                    listener.onEvent("MRAID", null);
                }
            } else {
                // The view's callbacks come from createCallbacks(), so its events reach this
                // mediator's listener.
                mrdView = new RfmCreativeView(getAdInfo().getContext(), null, createCallbacks(),
                                getAdInfo().getViewConfig(), adInfo.getAdKey());
                mrdView.load(adResponse, adInfo.getRequestUrl());

                // Without a container the view is still loaded but is not added to any layout
                // here.
                if (null != adInfo.getContainer()) {
                    adInfo.getContainer().addView(mrdView);
                }
            }

        } catch (Exception e) {

            // Any exception while building or loading the view is logged and reported through
            // onMessage with the flag set to true.
            if (Logger.logInfo()) {
                Logger.isDebugEnabled("RFMApiMediator", "error",
                                "Failed to load Ad, " + e.toString());
            }

            if (null != listener) {
                listener.onMessage("Failed to load html", true);
            }
        }
    }

    /**
     * Adapts view events to listener calls; several map to differently named listener methods,
     * e.g. hidden becomes onPresent(true) and a dismiss request becomes onDismissed().
     */
    private RfmCreativeView.Listener createCallbacks() {
        return new RfmCreativeView.Listener() {

            @Override
            public void onLoaded() {

                // Only the load and load-failed callbacks are dropped after cancellation; the
                // presentation callbacks below are not gated.
                if (isCancelled) {
                    return;
                }

                if (null != listener) {
                    // Standard-format ads report a finished load through onError("rfm"), all
                    // others through onEvent("rfm", null).
                    if (adInfo.isStandardFormat()) {
                        listener.onError("rfm");
                    } else {
                        listener.onEvent("rfm", null);
                    }
                }

            }

            @Override
            public void onLoadFailed(String reason) {
                if (isCancelled) {
                    return;
                }

                if (null != listener) {
                    listener.onMessage("Failed to load ad", true);
                }
            }

            @Override
            public void onRendered(boolean resized) {

            }

            @Override
            public void onPresented(boolean closedeclared) {

                if (null != listener) {
                    listener.onPresent(closedeclared);
                }
            }

            @Override
            public void onLayoutChanged(boolean successful) {
            }

            @Override
            public void onDismissed(boolean successful) {
                if (null != listener) {
                    listener.onDidDismiss(successful);
                }
            }

            @Override
            public void onClosed() {
                if (null != listener) {
                    listener.onClose();
                }
            }

            @Override
            public void onHidden() {
                // A hidden view is reported as a presentation with the flag true.
                if (null != listener) {
                    listener.onPresent(true);
                }
            }

            @Override
            public void onStateChanged() {
            }

            @Override
            public void onDismissRequested() {
                if (null != listener) {
                    listener.onDismissed();
                }
            }

            @Override
            public void onCollapsed() {
                if (null != listener) {
                    listener.onCollapse();
                }
            };

            @Override
            public void onReady() {
                if (null != listener) {
                    listener.onReady();
                }
            }

            @Override
            public void onNotice(String msg) {
                if (null != listener) {
                    listener.onNotice(msg);
                }
            }
        };
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void reload() {

        // Runs only when not cancelled: it stops and destroys the view, cancels the timer, then
        // resets; exceptions are swallowed and printed only in verbose mode.
        if (Logger.isVerbose()) {
            Logger.isLoggable("RFMApiMediator", "cleanUp", "Reset RFMCreativeView ");
        }
        try {

            if (!isCancelled) {

                if (null != mrdView) {
                    // The view is stopped before it is destroyed.
                    mrdView.stop();
                    if (null != this.adInfo) {
                    }
                    mrdView.destroy();
                }

                if (null != refreshTimer) {
                    // The timer is passed to its own cancel method as the task to cancel.
                    refreshTimer.cancel(refreshTimer);
                }
                reset();
            }
        } catch (Exception exception) {
            if (Logger.isVerbose()) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Schedules the refresh timer under a newly generated broadcast id.
     */
    private void startRefresh() {

        // A new id is generated on each refresh start and stored on adInfo, so the timer and the
        // "broadcastid" extra in launchActivity() carry the same value.
        long broadcastId = UrlUtils.generateBroadcastId();

        getAdInfo().setBroadcastId(broadcastId);

        refreshTimer = new RefreshTimer(listener, broadcastId);
        refreshTimer.schedule(refreshTimer, getAdInfo().getContext());
    }

    @Override
    public boolean show() {

        boolean success = true;
        // Three outcomes: activity launch, inline view made visible, or failure when neither path
        // is ready.
        if (canShow()) {

            // Must run before launchActivity(), which reads adInfo.getBroadcastId() that this call
            // has just set.
            startRefresh();

            // start the load of ad in new activity
            launchActivity();
        } else if (mrdView != null) {
            mrdView.setVisibility(View.VISIBLE);

            if (listener != null) {
                // The inline path signals display through onError("MRAID") and still returns true.
                listener.onError("MRAID");
            }
        } else {
            if (listener != null) {
                listener.onFailure("mrd creative view is missing", true);
            }
            // Returning false is reached only when the inline branch was taken but no view exists.
            success = false;
        }

        return success;
    }

    private void launchActivity() {
        Intent intent = new Intent(getAdInfo().getContext(), RFMActivity.class);

        intent.putExtra("creativeType", "MRAID");
        intent.putExtra("html", pendingAd.getContent().toString());
        intent.putExtra("broadcastid", adInfo.getBroadcastId());
        intent.putExtra("adissuebroadcastid", adInfo.getAdIssueBroadcastId());
        intent.putExtra("requrl", adInfo.getRequestUrl());
        // The "adkey" extra is adInfo's hashCode, an int, not the ad key string given to the
        // inline view.
        intent.putExtra("adkey", adInfo.hashCode());
        // Android requires this flag to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getAdInfo().getContext().startActivity(intent);
    }
}
