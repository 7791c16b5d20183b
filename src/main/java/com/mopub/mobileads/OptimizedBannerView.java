/*
 * Banner view that adds three things to CachedBannerView: refresh control driven by visibility,
 * analytics events through FlurryLogger, and a companion QuickBannerView. The quick banner loads
 * from its own ad unit and shows its view here until the main banner arrives. The constructor
 * registers for optimizer config broadcasts; onConfigLoaded logs the config load time and calls
 * forceRefresh, which restarts the main load together with the quick banner. A main adLoaded
 * destroys the quick banner. A quick-banner failure marks it resolved so loadAd stops restarting
 * it until the next forceRefresh. destroy, also called on detach, unregisters the receiver and
 * destroys the quick banner.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.ads.advertiser.core.FlurryLogger;
import com.mopub.OptimizerConfigLoadedReceiver;
import com.mopub.optimizer.OptimizerConfig;

import java.util.HashMap;
import java.util.Map;

public class OptimizedBannerView
        extends CachedBannerView
        implements OptimizerConfigLoadedReceiver.OptimizerConfigLoadedListener, QuickBannerView.QuickBannerListener {

    /**
     * Start of the current load in milliseconds; 0 means no timing is pending. adReady reports the
     * elapsed time once and then resets it to 0.
     */
    private long loadStartTime;
    /**
     * Set by every loadAd; it picks the first-banner event over the loading-time event in adReady.
     */
    private boolean firstBannerPending;
    /**
     * One-shot flag set by any window visibility change and consumed by the next forceRefresh or
     * invalidateBannerAdapter, whichever comes first.
     */
    private boolean skipNextRefresh;

    private OptimizerConfigLoadedReceiver configReceiver;
    private boolean eventsLoggingEnabled = true;

    /**
     * Guards adClicked so only one click per loaded ad is passed on; adLoaded resets it.
     */
    private boolean bannerClicked;
    private QuickBannerView quickBanner;
    /**
     * Local switch checked by startQuickBanner; QuickBannerView.initAndLoad also checks a separate
     * switch in OptimizerConfig.
     */
    private boolean quickBannerEnabled = true;
    /**
     * True once the quick banner has shown a view or failed; loadAd then skips restarting it, and
     * forceRefresh clears it.
     */
    private boolean quickBannerResolved;

    public OptimizedBannerView(Context context) {
        this(context, null);
    }

    public OptimizedBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Prints a setup hint to stdout when INFO logging is off for the Advertiser tag.
        if (!Log.isLoggable("Advertiser", Log.INFO)) {
            System.out.println(
                    "To enable debug logging on a device run:\nadb shell setprop log.tag.Advertiser VERBOSE");
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - Registering for optimizer config updates");
        }
        // The registration made here is undone only in destroy, which onDetachedFromWindow also
        // calls.
        configReceiver = new OptimizerConfigLoadedReceiver();
        configReceiver.registerAdConfigLoadedReceiver(getContext(), this);
    }

    public void enableEventsLogging(boolean enable) {
        this.eventsLoggingEnabled = enable;
    }

    public void enableQuickBanner(boolean enable) {
        this.quickBannerEnabled = enable;
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - QuickBanner enabled = " + quickBannerEnabled);
        }
    }

    /**
     * Pause banner refreshing.
     *
     * @param pause {@code true} if you want pause refreshing. {@code false} otherwise.
     */
    public void pauseRefreshing(boolean pause) {
        // Pausing stops the refresh and drops a pending load. Resuming happens only once an ad
        // response exists, so resuming before the first load does nothing.
        if (pause) {
            getAdViewController().pauseRefresh();
            getAdViewController().cancelPendingLoad();
        } else {
            if (getAdResponse() != null) {
                getAdViewController().resumeRefresh();
            }
        }
    }

    @Override
    public void setVisibility(int newVisibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(newVisibility);
        // Only real changes act. VISIBLE coming from INVISIBLE resumes the paused refresh, while
        // VISIBLE coming from GONE re-enables autorefresh. Going INVISIBLE pauses the refresh, and
        // going GONE turns autorefresh off.
        if (oldVisibility != newVisibility) {
            switch (newVisibility) {
                case View.VISIBLE:
                    if (oldVisibility == View.INVISIBLE) {
                        pauseRefreshing(false);
                    } else {
                        setAutorefreshEnabled(true);
                    }
                    break;
                case View.INVISIBLE:
                    pauseRefreshing(true);
                    break;
                case View.GONE:
                    setAutorefreshEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any window visibility change arms a one-shot skip. The next forceRefresh resumes
        // instead of reloading, or the next invalidateBannerAdapter does nothing.
        skipNextRefresh = true;
    }

    //////////////////////////////////////////
    ////////// OptimizerConfigLoadedListener /////////////
    //////////////////////////////////////////
    @Override
    public void onConfigLoaded(long time) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - Optimizer config loaded");
        }
        if (eventsLoggingEnabled) {
            Map<String, String> params = new HashMap<>();
            String formattedSeconds = formatSeconds(time);
            params.put("loadingDuration", formattedSeconds);
            FlurryLogger.logEvent("ADS_Optimizer_Config_Loading_Time", params);
        }
        // The refresh happens only if the view is currently shown; see forceRefresh.
        forceRefresh();
    }

    @Override
    public void forceRefresh() {
        // A refresh is dropped entirely while the view is not shown.
        if (isShown()) {
            if (skipNextRefresh) {
                skipNextRefresh = false;
                // The armed skip turns this refresh into a resume of the existing refresh cycle;
                // no new load starts and the quick banner is not restarted.
                getAdViewController().resumeRefresh();
            } else {
                // Clearing the resolved flag lets the quick banner start again, in parallel with
                // the main load started by super.forceRefresh.
                quickBannerResolved = false;
                super.forceRefresh();
                startQuickBanner();
            }
        }
    }

    @Override
    public void loadAd() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - Start loading first banner");
        }
        // The next successful load is logged as the first banner. A non-zero loadStartTime enables
        // timing in adReady(String).
        firstBannerPending = true;
        loadStartTime = System.currentTimeMillis();
        super.loadAd();
        // The quick banner is started only if it has not already shown a view or failed since the
        // last forceRefresh.
        if (!quickBannerResolved) {
            startQuickBanner();
        }
    }

    @Override
    public void invalidateBannerAdapter() {
        // An armed skip consumes this call and leaves both the main and the quick banner adapters
        // in place.
        if (skipNextRefresh) {
            skipNextRefresh = false;
        } else {
            super.invalidateBannerAdapter();
            if (quickBanner != null) {
                quickBanner.invalidateBannerAdapter();
            }
        }
    }

    @Override
    public void destroy() {
        // Unregistering here matches the registration in the constructor; detaching from the
        // window also goes through this path.
        if (configReceiver != null) {
            configReceiver.unregisterAdConfigLoadedReceiver(getContext());
        }

        if (quickBanner != null) {
            quickBanner.destroy();
        }
        super.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - onAttachedToWindow");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - onDetachedFromWindow");
        }
        // Detaching destroys the view, including its config registration and quick banner, before
        // the superclass handles the detach.
        destroy();
        super.onDetachedFromWindow();
    }


    /**
     * methods from super class
     **/

    @Override
    protected void adReady(String customEventClassName) {
        super.adReady(customEventClassName);
        // Timing is reported only for the first ready after a loadAd, because loadStartTime is
        // reset to 0 at the end.
        if (loadStartTime > 0) {
            AdNetwork network = AdNetwork.MOPUB;
            if (customEventClassName != null) {
                // The network comes from the class name after its last dot, so "a.b.SomeBanner"
                // gives "SomeBanner"; a name without a dot is used whole, and a null name keeps
                // MOPUB.
                network = AdNetwork.fromBannerClass(customEventClassName.substring(customEventClassName.lastIndexOf(".") + 1));
            }
            String formattedSeconds = formatSeconds(System.currentTimeMillis() - loadStartTime);
            Map<String, String> params = new HashMap<>();
            params.put("country", OptimizerConfig.getInstance().getLocale());
            params.put("interval", formattedSeconds);
            params.put("network", network.getKey());
            if (Log.isLoggable("Advertiser", Log.DEBUG)) {
                String log = "OptimizedBannerView - "
                        + (firstBannerPending ? "First " : "")
                        + "Banner attempt success("
                        + network.getKey()
                        + ") Delay: "
                        + formattedSeconds
                        + " Country: "
                        + OptimizerConfig.getInstance().getLocale();

                Log.d("Advertiser", log);
            }
            if (eventsLoggingEnabled) {
                // The first success after loadAd logs the first-banner event and clears the flag;
                // with events disabled, the flag stays set.
                if (firstBannerPending) {
                    firstBannerPending = false;
                    FlurryLogger.logEvent("ADS_First_Banner_Delay", params);
                } else {
                    FlurryLogger.logEvent("ADS_Banner_Loading_Time", params);
                }
            }
            // Reset so later adReady calls log no timing until loadAd runs again.
            loadStartTime = 0;
        }
    }

    @Override
    protected void adLoaded() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - adLoaded");
        }
        // A new main ad allows one more click, and its arrival ends the quick banner, which is
        // destroyed and dropped.
        bannerClicked = false;
        if (quickBanner != null) {
            quickBanner.destroy();
            quickBanner = null;
        }
        super.adLoaded();
    }

    @Override
    protected void adClicked() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - onBannerClicked");
        }
        // Only the first click per loaded ad reaches super.adClicked().
        if (bannerClicked) {
            if (Log.isLoggable("Advertiser", Log.WARN)) {
                Log.w("Advertiser", "OptimizedBannerView - Already Clicked! Skip");
            }
        } else {
            bannerClicked = true;
            super.adClicked();
        }
    }

    @Override
    protected boolean loadFailUrl(MoPubErrorCode moPubErrorCode) {
        if (eventsLoggingEnabled) {
            Map<String, String> params = new HashMap<>();
            params.put("country", OptimizerConfig.getInstance().getLocale());
            params.put("error_description", moPubErrorCode.getMessage());
            params.put("error_code", String.valueOf(moPubErrorCode.getErrorCode()));
            // The fail events use getFutureAdNetwork, the network of the attempt after this one,
            // rather than the failed one.
            params.put("network", getFutureAdNetwork().getKey());
            FlurryLogger.logEvent("ADS_Banner_Loading_Fail", params);
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            String log = "OptimizedBannerView - Banner attempt failed "
                    + moPubErrorCode
                    + "("
                    + getFutureAdNetwork()
                    + ") Country: "
                    + OptimizerConfig.getInstance().getLocale();
            Log.d("Advertiser", log);
        }

        // Logging does not change the outcome; the superclass result is returned unchanged.
        return super.loadFailUrl(moPubErrorCode);
    }


    @Override
    protected void adFailed(MoPubErrorCode moPubErrorCode) {
        // Reached after every attempt has failed; the superclass handles it before the total-fail
        // event is logged.
        super.adFailed(moPubErrorCode);
        if (eventsLoggingEnabled) {
            Map<String, String> params = new HashMap<>();
            params.put("country", OptimizerConfig.getInstance().getLocale());
            params.put("error_description", moPubErrorCode.getMessage());
            params.put("error_code", String.valueOf(moPubErrorCode.getErrorCode()));
            params.put("network", getFutureAdNetwork().getKey());
            FlurryLogger.logEvent("ADS_Banner_Loading_Total_Fail", params);
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            String log = "OptimizedBannerView - Banner totally failed "
                    + moPubErrorCode
                    + "("
                    + getFutureAdNetwork()
                    + ") Country: "
                    + OptimizerConfig.getInstance().getLocale();
            Log.d("Advertiser", log);
        }
    }

    /* methods from QuickBannerListener */

    @Override
    public void onQuickBannerReady() {
        // When the quick banner is ready, the main controller's load timer restarts from now and
        // its refresh resumes.
        if (mAdViewController != null) {
            mAdViewController.setStartLoadingTime(System.currentTimeMillis());
            mAdViewController.resumeRefresh();
        }
    }

    @Override
    public void onQuickBannerFailed(AdNetwork network, MoPubErrorCode code) {
        // Resolved on failure, so loadAd will not restart the quick banner until forceRefresh
        // clears the flag.
        quickBannerResolved = true;
        if (quickBanner != null) {
            quickBanner.destroy();
            quickBanner = null;
        }
        // QuickBannerView passes a null network and code when the config disables quick banners,
        // so no event is logged in that case.
        if (eventsLoggingEnabled && code != null) {
            Map<String, String> params = new HashMap<>();
            params.put("country", OptimizerConfig.getInstance().getLocale());
            params.put("error_description", code.getMessage());
            params.put("error_code", String.valueOf(code.getErrorCode()));
            params.put("network", network.getKey());
            FlurryLogger.logEvent("ADS_Quick_Banner_Loading_Total_Fail", params);
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            String log = "OptimizedBannerView - Quick Banner totally failed "
                    + code
                    + "("
                    + network
                    + ") Country: "
                    + OptimizerConfig.getInstance().getLocale();
            Log.d("Advertiser", log);
        }
    }

    @Override
    public void quickAdViewReady(View view, ViewGroup.LayoutParams layoutParams) {
        // The quick banner's view replaces all current children and is reported to the banner
        // listener as a banner of this view.
        quickBannerResolved = true;
        removeAllViews();
        addView(view, layoutParams);
        if (getBannerAdListener() != null) {
            getBannerAdListener().onBannerLoaded(this);
        }
    }

    @Override
    public boolean isEventsEnabled() {
        return eventsLoggingEnabled;
    }

    // Seconds in steps of a quarter second.
    private String formatSeconds(long millis) {
        // Integer division truncates to quarter seconds: 1499 ms gives 5, then 5 / 4 = 1.25,
        // returned as "1.25".
        long time = millis / 250;
        time = Math.round(time);
        float sec = time / 4f;
        return String.valueOf(sec);
    }

    private void startQuickBanner() {
        // The quick banner is created lazily and shares this view's banner listener. Each call
        // runs initAndLoad, which does nothing while a load for the same ad unit is still in
        // flight.
        if (quickBannerEnabled) {
            if (quickBanner == null) {
                quickBanner = new QuickBannerView(getContext(), this);
                quickBanner.setBannerAdListener(getBannerAdListener());
            }
            quickBanner.initAndLoad();
        }
    }

}
