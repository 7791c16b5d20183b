/*
 * Drives a VAST linear video creative. The constructor reads a broadcast id and the serialized
 * VastAdData from a Bundle, and getView() builds a VastLinearVideoView and binds a listener to its
 * playback events. Each playback event becomes VAST tracking: fireEvent() looks up tracking
 * entries by event name, and fireTrackingUrl() submits each URL as a TrackingTask to a shared
 * executor, while lifecycle events are also recorded through EventTracker under the broadcast id.
 * Views from getView() are kept in trackers, which notifyShown(), notifyHidden() and destroy()
 * iterate. A click opens the click-through URL in a browser, and close finishes the context as an
 * Activity.
 */
package com.syrodex.sdk.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.syrodex.util.Logger;
import com.syrodex.util.TaskExecutor;
import com.syrodex.util.TrackingTask;
import com.syrodex.sdk.EventTracker;
import com.syrodex.sdk.config.AdConfig;
import com.syrodex.sdk.vast.VastAdData;
import com.syrodex.sdk.vast.model.ClickTracking;
import com.syrodex.sdk.vast.model.Impression;
import com.syrodex.sdk.vast.model.Tracking;
import com.syrodex.sdk.vast.model.TrackingEvent;
import com.syrodex.sdk.vast.model.VideoClicks;
import com.syrodex.sdk.vast.views.VastLinearVideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * VastImplementation handles the life cycle of the VastView (view which will
 * receive back events from the video playback). It also consume the
 * VastAdData.
 */
public class VastAdapter implements Adapter {

    /**
     * Replaced on each getView() call and set to null by destroy(); isComplete() checks it.
     */
    private VastLinearVideoView view;

    private final String logTag = "VastImplementation";
    private Context context;
    private AdConfig adConfig;
    /**
     * -1 when the bundle has no "broadcastid"; passed unchanged to every EventTracker.track call.
     */
    private long broadcastId = -1;
    /**
     * Non-null after construction, since readVastInfo falls back to an empty VastAdData;
     * getVastInfo() on it can still be null and is checked before use.
     */
    private VastAdData vastInfo;

    /**
     * trackers for an adapter should be saved for cleanup on destroy
     * if it is destroyed.
     */
    private List<CreativeListener> trackers = new ArrayList<CreativeListener>(3);

    /**
     * Constructor
     * 
     * @param c
     *            - Context
     * @param config
     *            - RFM config
     * @param bundle
     *            - holds the vast info/data
     */
    public VastAdapter(Context c, AdConfig config, Bundle bundle) {
        this.context = c;
        this.adConfig = config;
        broadcastId = bundle.getLong("broadcastid", -1);
        this.vastInfo = readVastInfo(bundle);
    }

    @Override
    public View getView() {
        // Each call builds a new view and adds it to trackers, so calling getView() twice leaves
        // two views that notifications reach.
        createView();
        return view;
    }

    private void createView() {
        view = new VastLinearVideoView(context, null, null, adConfig);
        // The playback listener is bound before the view is made visible and tracked.
        bindCreativeListener();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        // Tracking the view lets notifyShown, notifyHidden and releaseTrackers reach it.
        trackers.add(view);
    }

    @Override
    public void notifyShown() {
        // Each tracked view gets the VAST data; before any getView() call the list is empty and
        // nothing happens.
        for (CreativeListener listener : trackers)
            listener.shown(vastInfo);
    }

    @Override
    public void notifyHidden() {
        for (CreativeListener listener : trackers)
            listener.hidden();
    }

    @Override
    public void destroy() {
        // Destroys tracked views and cancels the last tracking task before the view reference is
        // dropped.
        releaseTrackers();
        if (null != view) {
            view = null;
        }
    }

    void releaseTrackers() {
        for (CreativeListener listener : trackers) {
            if (null != listener) {
                listener.destroy();
            }
        }
        try {
            // trackingTask holds only the most recently submitted future, so only that task can be
            // cancelled here; cancel(true) may interrupt it if running.
            if (null != trackingTask) {
                trackingTask.cancel(true);
            }
        } catch (Exception e) {
            if (Logger.isVerbose()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the vast info from the bundle
     */
    private VastAdData readVastInfo(Bundle bundle) {

        // A null bundle, an absent key, or a value of another type all yield an empty VastAdData.
        if (null != bundle) {

            Serializable data = bundle.getSerializable("RFMVastInfo");
            if (null != data && data instanceof VastAdData) {
                this.vastInfo = (VastAdData) data;
                return vastInfo;
            }
        }

        return new VastAdData();

    }

    /**
     * Binds the creative listener of the creative view to listen to all the
     * video events
     */
    private void bindCreativeListener() {
        if (null != view) {
            // Events feed three outlets: VAST tracking URLs through fireEvent or fireTrackingUrl,
            // EventTracker records under broadcastId, and Android actions (opening a browser,
            // finishing the activity).
            view.setVASTCreativeViewListener(new CreativeListener.CreativeViewListener() {
                @Override
                public void onLoadFinished() {
                    // Load and display outcomes are only recorded through EventTracker; no VAST
                    // URLs are fired for them.
                    EventTracker.track(context, broadcastId, "on_mediator_did_finish_loading_ad");
                }

                @Override
                public void onLoadError(String message, boolean noaction) {
                    EventTracker.track(context, broadcastId, "on_mediator_did_fail_to_load_ad");
                }

                @Override
                public void onDisplayError(String message, boolean noaction) {
                    EventTracker.track(context, broadcastId, "on_mediator_did_failed_to_display_ad");
                }

                @Override
                public void onCreativeView() {
                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "adEvent", "VAST onCreativeViewEvent triggered");
                    }
                    fireEvent("creativeView");
                }

                @Override
                public void onImpression() {
                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "adEvent", "VAST onImpressionEvent triggered");
                    }
                    // Impressions are not looked up by event name; every impression URL is fired
                    // directly.
                    if (vastInfo != null && vastInfo.getVastInfo() != null) {

                        List<Impression> impressions = vastInfo.getVastInfo().getImpressions();

                        for (Impression impression : impressions) {
                            fireTrackingUrl(impression.getUrl());
                        }
                    }

                }

                @Override
                public void onStart() {

                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "adEvent", "VAST onStartEvent triggered");
                    }
                    // Start both fires the VAST "start" URLs and records a started-video event.
                    fireEvent("start");
                    EventTracker.track(context, broadcastId, "on_video_ad_started");
                }

                @Override
                public void onFirstQuartile() {
                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "adEvent", "VAST onFirstQuartileEvent triggered");
                    }
                    fireEvent("firstQuartile");
                }

                @Override
                public void onMidpoint() {
                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "adEvent", "VAST onMidpointEvent triggered");
                    }
                    fireEvent("midpoint");
                }

                @Override
                public void onThirdQuartile() {
                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "adEvent", "VAST onThirdQuartileEvent triggered");
                    }
                    fireEvent("thirdQuartile");
                }

                @Override
                public void onSkip() {
                };

                @Override
                public void onComplete(boolean qualityCompleted) {
                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "adRequestStatus", "VAST onCompleteEvent triggered");
                    }

                    fireEvent("complete");

                    // The completed-video record needs qualityCompleted; the "complete" URLs and
                    // the displayed-ad record are sent either way.
                    if (qualityCompleted) {
                        EventTracker.track(context, broadcastId, "on_video_ad_complete");
                    }

                    EventTracker.track(context, broadcastId, "on_mediator_did_displayed_ad");
                }

                @Override
                public void onPause() {
                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "userinteraction", "VAST onPauseEvent triggered");
                    }
                    fireEvent("pause");

                }

                @Override
                public void onResume() {
                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "userinteraction", "VAST onResumeEvent triggered");
                    }
                    fireEvent("resume");

                }

                @Override
                public void onCollapse() {
                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "userinteraction", "VAST onCollapseEvent triggered");
                    }
                    fireEvent("collapse");

                }

                @Override
                public void onVideoClick() {
                    if (Logger.isVerbose()) {
                        Logger.isLoggable("VastImplementation", "userinteraction", "VAST onVideoClickEvent triggered");
                    }
                    String clickThroughUrl = null;

                    // Every click-tracking URL of every VideoClicks entry fires; the click-through
                    // keeps the last non-empty value, e.g. entries with URL A, an empty value,
                    // then URL B open B.
                    if (vastInfo != null && vastInfo.getVastInfo() != null) {
                        List<VideoClicks> list = vastInfo.getVastInfo().getVideoClicks();

                        for (VideoClicks clicks : list) {
                            List<ClickTracking> clickTrackingList = clicks.getClickTracking();
                            for (ClickTracking trackingUrl : clickTrackingList) {
                                String url = trackingUrl.getUrl();
                                fireTrackingUrl(url);
                            }
                            String clickThrough = clicks.getClickThrough();
                            if (null != clickThrough && !clickThrough.isEmpty()) {
                                clickThroughUrl = clickThrough;
                            }
                        }

                        if (null != clickThroughUrl && !clickThroughUrl.isEmpty()) {
                            // NEW_TASK lets the browser start from a non-Activity context; a
                            // failed launch is only logged.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Logger.logError("VastImplementation", "error",
                                                "Failed to launch browser from vast ad" + e.getLocalizedMessage());
                            }
                        }
                    }
                }

                @Override
                public void onClose() {
                    // The context is cast to Activity; if it is not one, the exception is caught
                    // and nothing closes.
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        if (Logger.isVerbose()) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }

    }

    /**
     * Fires the event for the event passed
     * <p>
     * It will check for all tracking object having that type and will fire the
     * url associated with it.
     * </p>
     */
    private void fireEvent(String eventName) {
        // Each TrackingEvent entry holding a Tracking for the name fires its URL, e.g. two entries
        // that each define "midpoint" fire two URLs.
        if (vastInfo != null && vastInfo.getVastInfo() != null) {
            List<TrackingEvent> list = vastInfo.getVastInfo().getTrackingEvents();
            for (TrackingEvent trackingEvent : list) {
                Tracking tracker = trackingEvent.getTracking(eventName);
                if (null != tracker) {
                    String trackingUrl = tracker.getUrl();
                    fireTrackingUrl(trackingUrl);
                }
            }
        }
    }

    /**
     * Submits a tracking task for the url
     */
    @SuppressLint("NewApi")
    private void fireTrackingUrl(String trackingUrl) {
        if (Logger.logInfo()) {
            Logger.isDebugEnabled("VastImplementation", "adTracking", "Fire tracking URL" + trackingUrl);
        }
        // Each URL becomes its own task, so one failing request does not stop the others.
        TrackingTask task = new TrackingTask(trackingUrl, null, null);

        try {
            // If submission throws, the error is logged and trackingTask keeps the previous
            // future.
            trackingTask = TaskExecutor.getInstance().getExecutor().submit(task);
        } catch (Exception e) {
            Logger.logError("VastImplementation", "adTracking",
                            "Failed to firing tracking URLs" + e.getMessage() + e.getCause());
        }

    }

    /**
     * Future of the last submitted tracking task, overwritten on every fireTrackingUrl call.
     */
    private Future trackingTask = null;

    void onLoadFailed(String message) {
        // Records the load failure under this adapter's broadcast id.
        EventTracker.track(context, broadcastId, "on_mediator_did_fail_to_load_ad");
    }

    /**
     * Returns true if there is no view or the view can be skipped
     */
    @Override
    public boolean isComplete() {
        // Complete when no view exists (never created, or destroyed) or when the view reports it
        // can be skipped.
        return view == null || view.canSkip();
    }

}
