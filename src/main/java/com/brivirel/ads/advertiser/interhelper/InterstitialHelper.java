/*
 * Decides when an interstitial is loaded and shown, using limits from InterConfigManager, session
 * events from SessionTracker and the outcome of the amvsinter flow. init wires the listeners and
 * starts a config load. ConfigLoadListener, AmVsInterListener and onSessionStarted may then call
 * loadInterstitial, which requests an ad only while the config allows more shows. Showing is gated
 * per event by canShowForEvent. A dismissed interstitial, a closed app message or a finished
 * amvsinter ad each bump the show count and last show time before another ad is considered.
 */
package com.brivirel.ads.advertiser.interhelper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brivirel.ads.advertiser.core.AdLogger;
import com.brivirel.ads.advertiser.amvsinter.InterstitialCallbackAdapter;
import com.brivirel.ads.advertiser.interhelper.internal.InterstitialManager;
import com.brivirel.am3.Am3Facade;
import com.brivirel.am3.EventListenerAdapter;
import com.brivirel.am3.model.SpotType;
import com.brivirel.sleeptimer.util.SessionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class InterstitialHelper implements SessionTracker.SessionListener, MoPubInterstitial.InterstitialAdListener {

    private static InterstitialHelper instance;
    private Context context;
    private boolean enabled = true;
    private InterHelperSettings settings;

    /**
     * Set by SpotListener when an event allows a show but no ad is ready yet. onInterstitialLoaded
     * then shows the ad once and clears the flag, and a refused load in loadInterstitial clears it
     * too.
     */
    boolean showWhenLoaded;

    /**
     * Fully qualified because this package has its own InterstitialManager; this one belongs to
     * the amvsinter flow.
     */
    private com.brivirel.ads.advertiser.amvsinter.InterstitialManager.InterstitialCallback amVsInterListener = new AmVsInterListener();
    private InterConfigManager.InterConfigListener configLoadListener = new ConfigLoadListener();

    private InterstitialHelper() {
    }

    public static InterstitialHelper getInstance() {
        InterstitialHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (InterstitialHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new InterstitialHelper();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * Order matters here. getInstance must create the config manager before the getInstanceOrNull
     * calls below, which would otherwise return null. The listener is registered before loadConfig
     * so that the result reaches it.
     */
    public void init(@NonNull Context context, @NonNull InterHelperSettings settings) {
        this.context = context.getApplicationContext();
        this.settings = settings;

        com.brivirel.ads.advertiser.amvsinter.InterstitialManager.getInstance().addCallback(amVsInterListener);

        InterConfigManager.getInstance(this.context);
        InterConfigManager.getInstanceOrNull().addListener(configLoadListener);
        InterConfigManager.getInstanceOrNull().loadConfig(settings.getConfigKey());

        SessionTracker.getInstance().addListener(this);
    }

    /**
     * Works only after init, since settings and the config manager are set there.
     */
    public void reloadConfig() {
        InterConfigManager.getInstanceOrNull().loadConfig(settings.getConfigKey());
    }

    public void addAdListener(MoPubInterstitial.InterstitialAdListener listener) {
        InterstitialManager.getInstance().addListener(listener);
    }

    public void removeAdListener(MoPubInterstitial.InterstitialAdListener listener) {
        InterstitialManager.getInstance().removeListener(listener);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void loadInterstitial(@NonNull Context context) {
        // For example, with 3 of 3 shows used this is false and nothing is requested.
        boolean isTimesLimitNotExceeded = InterConfigManager.getInstanceOrNull().getShowedTimes() < InterConfigManager.getInstanceOrNull().getMaxInterAdShows();
        // Requests an ad only if ads are enabled, at least one event is enabled and shows remain.
        if (InterConfigManager.getInstanceOrNull().isInterAdEnabled() && InterConfigManager.getInstanceOrNull().hasAnyEventEnabled() && isTimesLimitNotExceeded) {
            AdLogger.debug("InterHelper", "load interstitial");
            InterstitialManager.getInstance().addListener(this);
            InterstitialManager.getInstance().loadInterstitial(context, settings.getSecondaryKey());
        } else {
            AdLogger.debug("InterHelper", String.format(Locale.ENGLISH,
                "won't load interstitial. Disabled by config: [InterAds enabled = %s] and [Has enabled events = %s], [interShowedTimes = %d of %d]",
                InterConfigManager.getInstanceOrNull().isInterAdEnabled(), InterConfigManager.getInstanceOrNull().hasAnyEventEnabled(), InterConfigManager.getInstanceOrNull().getShowedTimes(), InterConfigManager.getInstanceOrNull().getMaxInterAdShows()));
            // Clears a pending show so that a later load cannot display an ad the config has just
            // refused.
            showWhenLoaded = false;
        }
    }

    public void destroy() {
        AdLogger.debug("InterHelper", "destroy");
        com.brivirel.ads.advertiser.amvsinter.InterstitialManager.getInstance().removeCallback(amVsInterListener);
        InterConfigManager.getInstanceOrNull().removeListener(configLoadListener);
        SessionTracker.getInstance().removeListener(this);
        InterstitialManager.getInstance().destroy();
    }

    /**
     * Disables the amvsinter manager before showing; onInterstitialClicked and
     * onInterstitialDismissed turn it back on. Returns false when no ad is ready or the event is
     * not allowed.
     */
    public boolean showInterstitial(String event) {
        AdLogger.debug("InterHelper", String.format(Locale.ENGLISH, "showInterstitial [%s]", event));
        boolean result = false;
        if (InterstitialManager.getInstance().isInterstitialReady() && canShowForEvent(event)) {
            com.brivirel.ads.advertiser.amvsinter.InterstitialManager.getInstance().setEnabled(false);
            result = InterstitialManager.getInstance().showInterstitial();
        }
        return result;
    }

    /**
     * Tracks the event's am3 custom spot. When the spot shows no message, the interstitial is shown
     * for the event at once, or when it loads if the event allows one.
     */
    public void showInterstitialAfterSpot(String event) {
        // Each call gets a new SpotListener, which carries the event name and this helper into the
        // am3 callbacks.
        SpotListener listener = new SpotListener();
        listener.eventName = event;
        listener.helper = this;
        Am3Facade.trackCustomEvent(event, listener);
    }

    /***********
     * SessionListener
     / **********/

    @Override
    public void onSessionMayStart(Activity activity) {
        AdLogger.debug("InterHelper", "Session May Start");
    }

    @Override
    public void onSessionStarted(Activity activity) {
        // A new session restarts the count and sets the last show time to 0, which passes the
        // interval check at once.
        AdLogger.debug("InterHelper", "Session Start - reset interstitial statistics");
        InterConfigManager.getInstanceOrNull().resetShowedTimes();
        InterConfigManager.getInstanceOrNull().setLastShowTime(0);

        // While the amvsinter flow is ready, loading waits for its AmVsInterListener callbacks,
        // each of which calls loadInterstitial.
        if (com.brivirel.ads.advertiser.amvsinter.InterstitialManager.getInstance().isReady()) {
            AdLogger.debug("InterHelper", "AmVsInter is enabled, so need to wait until it will be completed");
        } else {
            loadInterstitial(activity);
        }
    }

    @Override
    public void onSessionStopped(Activity activity) {
        AdLogger.debug("InterHelper", "Session May Stop");
    }

    @Override
    public void onSessionFinished() {
        AdLogger.debug("InterHelper", "Session Stop");
    }

    /***********
     * InterstitialAdListener
     / **********/

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Only a show requested earlier through showWhenLoaded is acted on here. It is rechecked
        // against the config limits, but not against the event's setting.
        if (showWhenLoaded && isEnabled() && InterConfigManager.getInstanceOrNull().canShowInter()) {
            AdLogger.debug("InterHelper", "interstitial loaded successfully - [show it now]");
            showWhenLoaded = false;
            InterstitialManager.getInstance().showInterstitial();
        } else {
            AdLogger.debug("InterHelper", "interstitial loaded successfully - [cache it and show later]");
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        AdLogger.debug("InterHelper", "interstitial failed to load");
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        AdLogger.debug("InterHelper", "interstitial show");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        AdLogger.debug("InterHelper", "interstitial clicked");
        // Re-enables the amvsinter manager that showInterstitial disabled, then reloads only while
        // the config still allows shows.
        com.brivirel.ads.advertiser.amvsinter.InterstitialManager.getInstance().setEnabled(true);
        /*
         reload clicked interstitial.
         */
        if (InterConfigManager.getInstanceOrNull().isInterAdEnabled() && InterConfigManager.getInstanceOrNull().hasAnyEventEnabled() && InterConfigManager.getInstanceOrNull().getShowedTimes() < InterConfigManager.getInstanceOrNull().getMaxInterAdShows()) {
            InterstitialManager.getInstance().reloadInterstitial();
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        AdLogger.debug("InterHelper", "interstitial dismissed");
        // The count and time are updated before the reload check, so the ad just closed counts
        // toward the limit; for example, 2 of 3 becomes 3 of 3 and no reload happens.
        InterConfigManager.getInstanceOrNull().incrementShowedTimes();
        InterConfigManager.getInstanceOrNull().setLastShowTime(System.currentTimeMillis());
        AdLogger.debug("InterHelper", "updated interstitial statistics");

        com.brivirel.ads.advertiser.amvsinter.InterstitialManager.getInstance().setEnabled(true);
        if (InterConfigManager.getInstanceOrNull().isInterAdEnabled() && InterConfigManager.getInstanceOrNull().hasAnyEventEnabled() && InterConfigManager.getInstanceOrNull().getShowedTimes() < InterConfigManager.getInstanceOrNull().getMaxInterAdShows()) {
            InterstitialManager.getInstance().reloadInterstitial();
        }
    }

    /**
     * True only when the helper is enabled, canShowInter passes and the event's config value reads
     * as true. An empty event name, or a missing or false value, gives false.
     */
    boolean canShowForEvent(String event) {

        boolean result = false;
        if (enabled && InterConfigManager.getInstanceOrNull().canShowInter()) {
            if (TextUtils.isEmpty(event)) {
                AdLogger.debug("InterHelper", "don't show interstitial for empty event");
            } else {
                String eventConfig = InterConfigManager.getInstanceOrNull().getEventConfig(event);
                boolean isEventEnabled = isTrueValue(eventConfig);
                if (isEventEnabled) {
                    result = true;
                } else {
                    AdLogger.debug("InterHelper", "won't show interstitial, event " + event + " not permitted as per config");
                }
            }
        } else {
            // Seconds since the last show, used only in the log; after a session reset this is the
            // time since the epoch.
            long diff = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - InterConfigManager.getInstanceOrNull().getLastShowTime());
            AdLogger.info("InterHelper", String.format("won't show interstitial, conditions not met as per ad config:" +
                            " InterHelper.isEnabled = %b, InterConfig.isInterAdEnabled = %b, InterConfig.interShowedTimes = %d of %d, InterConfig.interval = %dsec of %dsec",
                    enabled, InterConfigManager.getInstanceOrNull().isInterAdEnabled(), InterConfigManager.getInstanceOrNull().getShowedTimes(), InterConfigManager.getInstanceOrNull().getMaxInterAdShows(), diff, InterConfigManager.getInstanceOrNull().getInterInterval()));
        }
        return result;
    }

    /**
     * Ignores case and surrounding spaces: " TRUE " and "1" give true, while "yes", "0", null or
     * empty give false.
     */
    private boolean isTrueValue(String eventConfig) {
        boolean result = false;
        if (!TextUtils.isEmpty(eventConfig)) {
            eventConfig = eventConfig.toLowerCase().trim();
            result = "true".equals(eventConfig) || "1".equals(eventConfig);
        }
        return result;
    }

    private class ConfigLoadListener implements InterConfigManager.InterConfigListener {

        @Override
        public void onConfigLoaded() {
            // Loads when the amvsinter flow is not ready or has finished its auction, and only if
            // no interstitial is already held, so a config update does not replace a cached ad.
            if (!com.brivirel.ads.advertiser.amvsinter.InterstitialManager.getInstance().isReady() || com.brivirel.ads.advertiser.amvsinter.InterstitialManager.getInstance().isAuctionCompleted()) {
                if (!InterstitialManager.getInstance().hasInterstitial()) {
                    AdLogger.debug("InterHelper", "InterConfig loaded - let's load interstitial if it wasn't loaded yet");
                    loadInterstitial(context);
                }
            }
        }

        @Override
        public void onConfigLoadFailed() {
            AdLogger.debug("InterHelper", "InterConfig failed to load");
        }
    }

    /**
     * Every ending of the amvsinter flow calls loadInterstitial; the two endings where something
     * was shown first count it as a show.
     */
    private class AmVsInterListener extends InterstitialCallbackAdapter {

        @Override
        public void onSpotFailed(String forEvent) {
            AdLogger.debug("InterHelper", "AmVsInter completed with no messages");
            loadInterstitial(context);
        }

        @Override
        public void onSpotClosed(String forEvent) {
            AdLogger.debug("InterHelper", "AmVsInter completed with AppMessage showed");

            InterConfigManager.getInstanceOrNull().incrementShowedTimes();
            InterConfigManager.getInstanceOrNull().setLastShowTime(System.currentTimeMillis());

            loadInterstitial(context);
        }

        @Override
        public void onAdDismissed() {
            AdLogger.debug("InterHelper", "AmVsInter completed with Interstitial showed");

            InterConfigManager.getInstanceOrNull().incrementShowedTimes();
            InterConfigManager.getInstanceOrNull().setLastShowTime(System.currentTimeMillis());

            loadInterstitial(context);
        }

        @Override
        public void onAdFailed() {
            AdLogger.debug("InterHelper", "AmVsInter interrupted");
            loadInterstitial(context);
        }
    }

    /**
     * Passes the am3 spot results for one event to this helper; a skipped or cancelled spot falls
     * back to the interstitial.
     */
    static class SpotListener extends EventListenerAdapter {
        String eventName;
        InterstitialHelper helper;

        SpotListener() {
        }

        @Override
        public void onSpotSkipped(SpotType type, String event) {
            super.onSpotSkipped(type, event);
            this.tryShow();
        }

        @Override
        public void onSpotCancelled(SpotType type, String event) {
            super.onSpotCancelled(type, event);
            this.tryShow();
        }

        @Override
        public void onMessageClosed(SpotType type, String event) {
            // A shown app message counts as a show and restarts the interval.
            InterConfigManager.getInstanceOrNull().incrementShowedTimes();
            InterConfigManager.getInstanceOrNull().setLastShowTime(System.currentTimeMillis());
        }

        /**
         * Shows at once if an ad is ready, with showInterstitial rechecking the event. Otherwise
         * it sets showWhenLoaded when the event would be allowed, without starting a load itself.
         */
        private void tryShow() {
            if(InterstitialManager.getInstance().isInterstitialReady()) {
                this.helper.showInterstitial(this.eventName);
            } else if(this.helper.canShowForEvent(this.eventName)) {
                this.helper.showWhenLoaded = true;
            }

        }
    }
}
