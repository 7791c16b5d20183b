/*
 * Stand-in for the maker's fork of MoPub's banner controller (com.mopub.mobileads): it keeps the
 * ad unit and the refresh state. A load never fills: it answers with the network's no-fill on the
 * main looper.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.network.AdResponse;

public class AdViewController {
    private static long nextBroadcastIdentifier = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoPubView moPubView;
    /**
     * Counted up from 1 in creation order here, while MoPub draws these ids from its unique id
     * generator.
     */
    private final long broadcastIdentifier = nextBroadcastIdentifier++;
    private final AdReport adReport = new AdReport();
    private String adUnitId;
    private boolean autorefreshEnabled = true;
    private boolean refreshPaused;
    private long startLoadingTime;

    AdViewController(MoPubView moPubView) {
        this.moPubView = moPubView;
    }

    void loadAd() {
        handler.post(() -> {
            if (moPubView != null) {
                moPubView.adFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    void cleanup() {
        handler.removeCallbacksAndMessages(null);
        moPubView = null;
    }

    /**
     * Always null here, while MoPub's returns the response of the ad last loaded.
     */
    AdResponse getAdResponse() {
        return null;
    }

    /**
     * Only stored here, while MoPub's also schedules or cancels its refresh timer.
     */
    void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public void pauseRefresh() {
        refreshPaused = true;
    }

    /**
     * Drops a load that is waiting to start.
     */
    public void cancelPendingLoad() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Resumes refreshing, which loads the next banner.
     */
    public void resumeRefresh() {
        refreshPaused = false;
        loadAd();
    }

    public void trackImpression(String impressionUrl) {
    }

    public void trackClick(String clickUrl, String customEventClassName) {
    }

    public long getBroadcastIdentifier() {
        return broadcastIdentifier;
    }

    public AdReport getAdReport() {
        return adReport;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setStartLoadingTime(long startLoadingTime) {
        this.startLoadingTime = startLoadingTime;
    }
}
