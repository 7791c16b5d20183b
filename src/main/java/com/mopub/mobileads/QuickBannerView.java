/*
 * A MoPubView that loads one banner from a quick-banner ad unit and hands every result to a
 * QuickBannerListener instead of showing it. initAndLoad picks the tablet or phone key from
 * OptimizerConfig, posts a timeout on a Handler and starts the controller load. adReady, adFailed
 * and the timeout report back through the listener, and addView passes the rendered child on.
 * adLoaded is empty, so the superclass does not run its own loaded handling. The loading and
 * quickBannerReady flags and the timeout are shared by these paths. destroy cancels the timeout
 * and drops the listener, so later callbacks reach no one.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.ads.advertiser.core.AdLogger;
import com.brivirel.ads.advertiser.core.FlurryLogger;
import com.mopub.optimizer.OptimizerConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QuickBannerView extends MoPubView {

    /**
     * A no-argument Handler runs the timeout on the looper of the thread that built this view.
     */
    private Handler handler = new Handler();
    /**
     * Fires after the config limit. It reports a timeout only if no banner became ready, and it
     * does not clear loading.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!quickBannerReady) {
                AdLogger.debug("QuickBanner", "banner loading time out - cancel request");
                if (listener != null) {
                    listener.onQuickBannerFailed(getAdNetwork(), MoPubErrorCode.QUICK_BANNER_TIMEOUT);
                }
            }
        }
    };

    /**
     * Set by adReady and cleared by a new load, adFailed or destroy; the timeout task checks it.
     */
    private boolean quickBannerReady;
    /**
     * Set when each load starts; adReady measures the delay from it.
     */
    private long loadStartTime;
    private QuickBannerListener listener;
    /**
     * True from a started load until adReady or adFailed. While it is true, initAndLoad ignores
     * repeat calls for the same ad unit.
     */
    private boolean loading;

    public QuickBannerView(Context context) {
        super(context);
    }

    public QuickBannerView(Context context, QuickBannerListener listener) {
        this(context, null, listener);
    }

    public QuickBannerView(Context context, AttributeSet attrs, QuickBannerListener listener) {
        super(context, attrs);
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void initAndLoad() {
        // Autorefresh is turned off, so this view loads only when initAndLoad asks.
        setAutorefreshEnabled(false);
        String adUnit;
        // The is_tablet resource decides whether the tablet or the phone ad unit key is used.
        if (getResources().getBoolean(com.brivirel.ads.advertiser.core.R.bool.is_tablet)) {
            adUnit = OptimizerConfig.getInstance().getQuickBannerTabletKey();
        } else {
            adUnit = OptimizerConfig.getInstance().getQuickBannerPhoneKey();
        }
        AdLogger.debug("QuickBanner", String.format(Locale.ENGLISH, "initAndLoad with params [enabled = %s] [adUnit = %s]", OptimizerConfig.getInstance().isQuickBannerEnabled(), adUnit));
        if (OptimizerConfig.getInstance().isQuickBannerEnabled()) {
            // Without a controller, nothing loads and no failure is reported.
            if (mAdViewController != null) {
                // A new request starts only when idle or when the ad unit has changed. A load
                // already in flight for another unit pauses the refresh first.
                if (!loading || (mAdViewController.getAdUnitId() == null || !mAdViewController.getAdUnitId().equals(adUnit))) {
                    AdLogger.debug("QuickBanner", "load ad");
                    if (loading) {
                        mAdViewController.pauseRefresh();
                    }

                    loading = true;
                    mAdViewController.setAdUnitId(adUnit);
                    AdViewController controller = mAdViewController;
                    loadStartTime = System.currentTimeMillis();
                    quickBannerReady = false;
                    // The timeout is posted before the load starts. Its limit from config is in
                    // milliseconds, as postDelayed expects.
                    handler.postDelayed(timeoutTask, OptimizerConfig.getInstance().getQuickBannerLimit());
                    controller.loadAd();
                }
            }
        } else {
            AdLogger.debug("QuickBanner", "disabled by config");
            if (listener != null) {
                // Null network and null error mark a disabled config, so the caller's failure
                // handling skips event logging.
                listener.onQuickBannerFailed(null, null);
            }
        }

    }

    @Override
    public void destroy() {
        AdLogger.debug("QuickBanner", "destroy");
        cancelTimeout();
        // Dropping the listener means any later adReady, adFailed or timeout reports nothing.
        listener = null;
        quickBannerReady = false;
        super.destroy();
    }

    @Override
    protected void adFailed(MoPubErrorCode errorCode) {
        super.adFailed(errorCode);
        AdLogger.debug("QuickBanner", "adFailed");
        cancelTimeout();
        // Clearing loading lets the next initAndLoad start a fresh request even for the same ad
        // unit.
        loading = false;
        quickBannerReady = false;
        if (listener != null) {
            listener.onQuickBannerFailed(getAdNetwork(), errorCode);
        }
    }

    /**
     * Left empty so the superclass adLoaded() does not run for this view.
     */
    @Override
    protected void adLoaded() {

    }

    @Override
    protected void adReady(String customEventClassName) {
        super.adReady(customEventClassName);
        AdLogger.debug("QuickBanner", "adReady");
        loading = false;
        // Ready is set before the listener is told and before the timeout is cancelled, so the
        // timeout task sees the banner as ready.
        quickBannerReady = true;
        if (listener != null) {
            listener.onQuickBannerReady();
        }

        cancelTimeout();

        AdNetwork network = AdNetwork.MOPUB;
        if (customEventClassName != null) {
            network = AdNetwork.fromBannerClass(customEventClassName.substring(customEventClassName.lastIndexOf(".") + 1));
        }
        // The delay runs from the start of the load in initAndLoad, in quarter-second steps; for
        // example, 730 ms gives "0.5".
        String formattedSeconds = formatSeconds(System.currentTimeMillis() - loadStartTime);
        Map<String, String> params = new HashMap<>();
        params.put("country", OptimizerConfig.getInstance().getLocale());
        params.put("interval", formattedSeconds);
        params.put("network", network.getKey());
        AdLogger.debug("QuickBanner",
                       String.format(Locale.ENGLISH, "attempt success [adNetwork = %s], [delay = %s], [country = %s]", network.getKey(), formattedSeconds, OptimizerConfig.getInstance().getLocale()));
        // The event is logged only while a listener exists and reports events as enabled.
        if (listener != null && listener.isEventsEnabled()) {
            FlurryLogger.logEvent("ADS_Quick_Banner_Loading_Time", params);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        AdLogger.debug("QuickBanner", "addView");
        // The child is never added to this view; it goes to the listener. Any child other than
        // HtmlBannerWebView first tracks its impression.
        if (!"HtmlBannerWebView".equals(child.getClass().getSimpleName())) {
            trackNativeImpression();
        }
        if (listener != null) {
            listener.quickAdViewReady(child, params);
        }
    }

    private void cancelTimeout() {
        AdLogger.debug("QuickBanner", "release handler");
        // removeCallbacks drops every pending post of the task, including posts left by repeat
        // initAndLoad calls.
        handler.removeCallbacks(timeoutTask);
    }

    // Seconds in steps of a quarter second.
    private String formatSeconds(long millis) {
        // Integer division truncates to quarter seconds: 1300 ms gives 5, then 5 / 4 = 1.25,
        // returned as "1.25".
        long time = millis / 250;
        time = Math.round(time);
        float sec = time / 4f;
        return String.valueOf(sec);
    }

    public AdNetwork getAdNetwork() {
        // The part of the response's custom event class name after its last dot is used as the
        // network name; null is passed when there is no response or no class name.
        return AdNetwork.fromBannerClass((getAdResponse() != null && getAdResponse().getCustomEventClassName() != null ? toNetworkName(getAdResponse().getCustomEventClassName()) : null));
    }

    private String toNetworkName(String eventClassName) {
        return eventClassName.substring(eventClassName.lastIndexOf(".") + 1);
    }

    /**
     * Implemented by OptimizedBannerView to receive the readiness, failure and rendered view of
     * the quick banner.
     */
    public static interface QuickBannerListener {
        void onQuickBannerReady();

        void onQuickBannerFailed(AdNetwork network, MoPubErrorCode error);

        void quickAdViewReady(View view, ViewGroup.LayoutParams layoutParams);

        public boolean isEventsEnabled();
    }

}
