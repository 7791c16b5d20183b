/*
 * Decides, once per app session, whether to show a custom spot, a network interstitial or a
 * fallback ads spot, and reports each outcome to registered callbacks. start loads remote config
 * and subscribes to session and activity events. Each session start calls requestAd, which waits
 * for config, tries the custom spot when one is configured, then starts an ECPM auction whose
 * value picks an interstitial key from a price table. A loaded interstitial is shown unless the
 * session may stop, while a load failure or timeout falls back to the ads spot. Boolean flags
 * shared by all listeners track progress, and onSessionFinished resets per-session state.
 */
package com.brivirel.ads.advertiser.amvsinter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.ads.advertiser.amvsinter.data.Config;
import com.brivirel.ads.advertiser.core.AdLogger;
import com.brivirel.am3.Am3Facade;
import com.brivirel.am3.AdEventListener;
import com.brivirel.am3.EventListenerAdapter;
import com.brivirel.am3.SessionState;
import com.brivirel.am3.ValueListener;
import com.brivirel.am3.model.SpotType;
import com.brivirel.settings.AppSettings;
import com.brivirel.settings.ConfigRequest;
import com.brivirel.settings.ConfigResult;
import com.brivirel.sleeptimer.util.SessionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class InterstitialManager implements SessionTracker.SessionListener {

    private static final String TAG = "AmVsInter";
    /**
     * Set only by getInstance; it is read without the lock first, then read again inside it.
     */
    private static InterstitialManager instance;

    /**
     * Supplied by start; requestAd, the spot activators and loadConfig all dereference it, so they
     * need start to have run first.
     */
    private SpotConfig spotConfig;
    /**
     * Set when the auction finds a key; destroyInterstitial detaches its listener, destroys it and
     * nulls it, and the load callbacks check it for null.
     */
    private MoPubInterstitial interstitial;

    /**
     * Milliseconds to wait for the interstitial load before the timeout falls back to the ads
     * spot; config gives seconds, so 3 becomes 3000, and a null config sets 0.
     */
    private long interWaitTimeout = 5 * 1000;
    /**
     * Multiplies the auction ECPM before the price-table lookup; a null config sets it to 0.
     */
    private float am3gCoef = 1f;
    /**
     * Set by start and read only by isReady.
     */
    private boolean started;
    /**
     * Changed by setEnabled and rechecked at each step, so disabling mid-flow either stops the
     * next step or reports onAdFailed.
     */
    private boolean enabled = true;
    /**
     * When false, the auction result goes straight to the ads spot and a loaded interstitial is
     * destroyed instead of shown.
     */
    private boolean interstitialsEnabled = true;
    /**
     * Records that requestAd ran before config was ready, so the config callback can request the
     * ad later; cleared when the session may stop or finishes.
     */
    private boolean shouldShowAd;
    /**
     * False from fetchConfig until a successful load; requestAd defers while it is false.
     */
    private boolean configReady;
    /**
     * True from onInterstitialShown until dismissal or session end; blocks new requests and a
     * second show.
     */
    private boolean interShown;
    /**
     * Keeps requestAd to one dispatch per session; cleared on session finish or by
     * forceShowStartingAd.
     */
    private boolean adRequested;
    /**
     * Set when the ads spot reports any outcome but closing, when a custom-spot message shows, or
     * when an interstitial shows; cleared at session start.
     */
    private boolean auctionCompleted;
    /**
     * True between onSessionStopped and the next activity resume or onSessionMayStart; while true
     * a loaded interstitial is held rather than shown.
     */
    private boolean sessionMayStop;
    /**
     * Weak so a finished activity can still be collected; the auction needs a live activity to
     * build the interstitial and read is_tablet.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * new Handler() binds to the looper of the thread that first calls getInstance, so that thread
     * needs a Looper; it carries only the load timeout, so removeCallbacksAndMessages(null)
     * cancels it.
     */
    private Handler handler = new Handler();

    /*
    ECPM -> interstitial key mappings
    for tablets and phones
     */
    private TreeMap<Double, String> phoneKeys = new TreeMap<>();
    /**
     * Each successful config load adds to both tables without removing, so prices from earlier
     * loads stay and a repeated price keeps the last key.
     */
    private TreeMap<Double, String> tabletKeys = new TreeMap<>();

    /*
    Callbacks that want to receive ad related events,
    like shown/closed/clicked
     */
    private Set<InterstitialCallback> callbacks = new CopyOnWriteArraySet<>();
    /*
    Callbacks that want to receive settings related events,
    like failed load/ready
    */
    private Set<ConfigListener> configListeners = new CopyOnWriteArraySet<>();

    /*
    Config loading callback
     */
    private ConfigRequest.Callback<Config> configLoadCallback = new ConfigLoadCallback();
    /*
    Am3 spot event listeners
     */
    private AdEventListener startingSpotListener = new AdSpotListener();
    /**
     * Both spot listeners are removed from Am3Facade in onSessionFinished.
     */
    private AdEventListener customSpotListener = new InterstitialSpotListener();

    /*
    Am3 listeners for calculated auction prices
     */
    private ValueListener auctionCallback = new AuctionListener();

    /*
    Ad network callback
     */
    private MoPubInterstitial.InterstitialAdListener interstitialListener = new MoPubAdListener();

    /**
     * Private so getInstance is the only way to obtain the shared instance.
     */
    private InterstitialManager() {
    }

    /**
     * Returns singleton instance of InterstitialManager
     * @return InterstitialManager
     */
    public static InterstitialManager getInstance() {
        // Double-checked locking: the first read skips the lock once the instance exists, and the
        // second read inside the lock stops two threads from each creating one.
        InterstitialManager localInstance = instance;
        if (localInstance == null) {
            synchronized (InterstitialManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new InterstitialManager();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * Starts config fetching, session tracking and activity lifecycle callbacks
     *
     * @param application of current app
     * @param config      spot configuration
     */
    public void start(Application application, SpotConfig config) {
        // Calling start again registers another session listener and a second lifecycle handler.
        this.started = true;
        this.spotConfig = config;
        SessionTracker.getInstance().addListener(this);
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleHandler());
        // Config arrives later in ConfigLoadCallback, which may issue a request that requestAd
        // deferred.
        fetchConfig(application.getApplicationContext(), config.getConfigUrl());
    }

    /**
     * Perform config reloading
     *
     * @param context of current app
     */
    public void loadConfig(Context context) {
        // Unlike fetchConfig this leaves configReady unchanged, so requests keep going during a
        // reload; it needs start to have set spotConfig.
        AppSettings.get(context).load(spotConfig.getConfigUrl(), Config.class, configLoadCallback);
    }

    /**
     * Requests the starting ad again unless the auction has completed in the current session
     */
    public void forceShowStartingAd() {
        if (isAuctionCompleted()) {
            AdLogger.debug(TAG, "can't force Show Starting Ad because Auction has been completed for current app session");
        } else {
            AdLogger.debug(TAG, "force Show Starting Ad");
            // Clearing the flag only lets requestAd pass its once-per-session guard; its other
            // conditions still apply.
            adRequested = false;
            requestAd();
        }
    }

    /**
     * Adds callback to receive ad related events
     *
     * @param callback for ad events
     */
    public void addCallback(InterstitialCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Removes ad listener
     *
     * @param callback for ad events
     */
    public void removeCallback(InterstitialCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Turns on/off ad actions for current app life cycle
     *
     * @param enabled if false - further ad loading is stopped,
     *                if true - ad loading is allowed again
     */
    public void setEnabled(boolean enabled) {
        AdLogger.debug(TAG, "setEnabled: " + enabled);
        // Only stored here; later steps read it at their next check.
        this.enabled = enabled;
    }

    /**
     * True once start has run and while the manager is enabled; it does not reflect config or ad
     * state.
     */
    public boolean isReady() {
        return started && enabled;
    }

    public boolean isAuctionCompleted() {
        return auctionCompleted;
    }

    /**
     * Clears the flag that session may stop
     */
    @Override
    public void onSessionMayStart(Activity activity) {
        AdLogger.debug(TAG, "Session May Start");
        sessionMayStop = false;
    }

    /**
     * Actually session started. Remembers the activity and requests an ad
     */
    @Override
    public void onSessionStarted(Activity activity) {
        // Reset here rather than in onSessionFinished, so forceShowStartingAd stays blocked until
        // a new session begins.
        auctionCompleted = false;
        AdLogger.debug(TAG, "Session Start");
        activityRef = new WeakReference<>(activity);
        // If config is still loading this only marks shouldShowAd.
        requestAd();
    }

    /**
     * In this callback we know that session may stop soon
     */
    @Override
    public void onSessionStopped(Activity activity) {
        AdLogger.debug(TAG, "Session May Stop");
        // Drops a deferred request, so a config load that finishes while the app is leaving starts
        // no ad.
        shouldShowAd = false;
        sessionMayStop = true;
    }

    @Override
    public void onSessionFinished() {
        AdLogger.debug(TAG, "Session Stop");
        activityRef.clear();
        shouldShowAd = false;
        Am3Facade.removeEventListener(startingSpotListener);
        Am3Facade.removeEventListener(customSpotListener);
        AdLogger.debug(TAG, "Session Stop: cancel Interstitial timeout callback");
        // Cancels a pending load timeout so it cannot activate the ads spot after the session
        // ends.
        handler.removeCallbacksAndMessages(null);
        destroyInterstitial();
        interShown = false;
        adRequested = false;
    }

    /**
     * Destroys the current interstitial, if any
     */
    private void destroyInterstitial() {
        if (interstitial != null) {
            AdLogger.debug(TAG, "destroy Interstitial instance");
            // The listener is detached before destroy so MoPubAdListener gets no later events from
            // this instance.
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
            interstitial = null;
        }
    }

    /**
     * Loads the config
     *
     * @param context of current app
     */
    private void fetchConfig(Context context, String configUrl) {
        AdLogger.debug(TAG, "load config");
        // Cleared first so requestAd defers until this load succeeds.
        configReady = false;
        AppSettings.get(context).load(configUrl, Config.class, configLoadCallback);
    }

    /**
     * Requests advertisement once the config is ready
     */
    private void requestAd() {
        AdLogger.debug(TAG, "request ad");
        // Three gates: manager enabled, no interstitial currently shown, and no Am3 message on
        // screen; failing any only logs.
        if (enabled && !interShown && Am3Facade.getCurrentSession() != SessionState.ON_SCREEN) {
            if (configReady) {
                if (adRequested) {
                    AdLogger.debug(TAG, "Config is ready, but Ad already requested");
                } else {
                    AdLogger.debug(TAG, "Config is ready, let's do some stuff");
                    // without a custom spot, go straight to the auction
                    if (TextUtils.isEmpty(spotConfig.getCustomSpot())) {
                        startAuction();
                    } else {
                        activateCustomSpot();
                    }

                    // Set after dispatch even when the dispatched call skipped because the session
                    // had stopped, so a second requestAd this session is ignored.
                    adRequested = true;
                }
            } else {
                AdLogger.debug(TAG, "Config isn't ready, let's wait for it");
                // ConfigLoadCallback.onSuccess reads this and calls requestAd once config arrives.
                shouldShowAd = true;
            }
        } else {
            AdLogger.debug(TAG, String.format(Locale.ENGLISH, "can't request ad - [AmVsInter.isEnabled = %s], [IsInterShowed = %s], [AppMessage is on screen = %s]",
                    enabled, interShown, Am3Facade.getCurrentSession() == SessionState.ON_SCREEN));
        }
    }

    /**
     * Calls to Am3 for ECPM
     * Am3 will call {@link AuctionListener#onValue(SpotType, String, double)} method later
     */
    private void startAuction() {
        // The value arrives asynchronously, so AuctionListener repeats this session check when it
        // comes.
        if (!SessionTracker.getInstance().isSessionActive()) {
            AdLogger.debug(TAG, "Session was stopped before Auction started - skip it");
        } else {
            AdLogger.debug(TAG, "Start Auction - call for spot ecpm");
            Am3Facade.trackAdValue(spotConfig.getAdsSpot(), auctionCallback);
        }
    }

    /**
     * Activates the ads spot
     */
    private void activateSpot() {
        if (!SessionTracker.getInstance().isSessionActive()) {
            AdLogger.debug(TAG, "Session was stopped during Ads Spot activation - skip it");
        } else {
            AdLogger.debug(TAG, "activateSpot");
            // Disabled here reports onAdFailed to every callback instead of stopping silently.
            if (!enabled) {
                AdLogger.debug(TAG, "was disabled during ads spot activation");
                for (InterstitialCallback callback : callbacks) {
                    callback.onAdFailed();
                }
            } else {
                // Outcomes arrive in AdSpotListener.
                Am3Facade.trackAdEvent(spotConfig.getAdsSpot(), startingSpotListener);
            }
        }
    }

    /**
     * Activates the custom spot
     */
    private void activateCustomSpot() {
        if (!SessionTracker.getInstance().isSessionActive()) {
            AdLogger.debug(TAG, "Session was stopped during Custom Spot activation - skip it");
        } else {
            AdLogger.debug(TAG, "activateCustomSpot");
            if (!enabled) {
                AdLogger.debug(TAG, "was disabled during custom spot activation");
                for (InterstitialCallback callback : callbacks) {
                    callback.onAdFailed();
                }
            } else {
                // Outcomes arrive in InterstitialSpotListener, which starts the auction when the
                // custom spot shows nothing.
                Am3Facade.trackCustomEventOrQueue(spotConfig.getCustomSpot(), customSpotListener);
            }
        }
    }

    /**
     * Every registered callback receives each event; spot events carry the Am3 spot name, ad
     * events come from the MoPub interstitial.
     */
    public interface InterstitialCallback {
        void onAdShown();

        void onAdClicked(AdNetwork network);

        void onSpotShown(String spotName);

        void onAdDismissed();

        void onSpotFailed(String spotName);

        void onAdFailed();

        void onSpotClosed(String spotName);
    }

    /**
     * Notified after each successful config load and on each failed one; onNotModified notifies
     * neither.
     */
    public interface ConfigListener {
        void onConfigReady();

        void onConfigFailed();
    }

    private class ConfigLoadCallback implements ConfigRequest.Callback<Config> {

        @Override
        public void onSuccess(ConfigResult<Config> result) {
            Config config = result.getConfig();
            AdLogger.debug(TAG, "Config updated: " + config);
            // Set before the null check, so a null config still counts as ready and lets requestAd
            // proceed.
            configReady = true;

            if (config != null) {
                // Config gives seconds; the long literal keeps the multiplication in long
                // arithmetic.
                interWaitTimeout = config.interWaitTimeout * 1000L;
                am3gCoef = config.am3gCoef;
                // A price listed twice keeps the later entry's keys.
                for (int i = 0; i < config.ads.length; i++) {
                    phoneKeys.put(config.ads[i].price, config.ads[i].phoneKey);
                    tabletKeys.put(config.ads[i].price, config.ads[i].tabletKey);
                }
            } else {
                // Coefficient 0 makes the lookup value 0.0, and higherEntry(0.0) needs a larger
                // price, so with only this entry the auction falls through to the ads spot.
                interWaitTimeout = 0;
                am3gCoef = 0.0f;
                phoneKeys.put(0.0, "");
                tabletKeys.put(0.0, "");
            }
            AdLogger.debug(TAG, "Interstitial Phone keys: " + phoneKeys);
            AdLogger.debug(TAG, "Interstitial Tablet keys: " + tabletKeys);

            // Replays only a request that requestAd deferred, and not once this session's auction
            // is completed.
            if (enabled && shouldShowAd) {
                if (isAuctionCompleted()) {
                    AdLogger.debug(TAG, "Config loaded, but auction has been already completed in the current app session");
                } else {
                    requestAd();
                }
            } else {
                AdLogger.debug(TAG, String.format(Locale.ENGLISH, "won't request ad - [AmVsInter.isEnabled = %s], [ShouldShowAd = %s]", enabled, shouldShowAd));
            }

            // Config listeners are told after any deferred ad request is issued.
            for (ConfigListener listener : configListeners) {
                listener.onConfigReady();
            }
        }

        @Override
        public void onNotModified() {
            // configReady keeps its current value and no listener is notified.
            AdLogger.debug(TAG, "Config has no updates");
        }

        @Override
        public void onFailure(ConfigRequest<Config> request, Throwable throwable) {
            AdLogger.debug(TAG, "Config loading failed");
            // A failed load also reports onAdFailed to ad callbacks; configReady is not changed.
            for (InterstitialCallback callback : callbacks) {
                callback.onAdFailed();
            }
            for (ConfigListener listener : configListeners) {
                listener.onConfigFailed();
            }
        }
    }

    private class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {


        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // ignore
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // ignore
        }

        @Override
        public void onActivityResumed(final Activity activity) {
            if (sessionMayStop) {
                AdLogger.debug(TAG, "Session has been restored before stop");
            }

            // show an interstitial that was held off while the session was about to stop
            if (sessionMayStop) {
                // Same conditions onInterstitialLoaded uses: nothing shown yet, interstitial still
                // held and finished loading.
                if (interstitialsEnabled && !interShown && interstitial != null && interstitial.isReady()) {
                    AdLogger.debug(TAG, "Interstitial instance is available - let's show it");
                    interstitial.show();
                }
            }

            // Cleared on every resume, so a later onInterstitialLoaded shows at once.
            sessionMayStop = false;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // ignore
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // ignore
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // ignore
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // ignore
        }
    }

    /*
    Listener for the ads spot
     */
    private class AdSpotListener extends EventListenerAdapter {
        /**
         * Every outcome except onMessageClosed marks the auction completed for this session.
         */
        @Override
        public void onSpotSkipped(SpotType spotType, String spotName) {
            auctionCompleted = true;
            AdLogger.debug(TAG, "no messages for spot - " + spotName);
            for (InterstitialCallback callback : callbacks) {
                callback.onSpotFailed(spotName);
            }
        }

        @Override
        public void onSpotCancelled(SpotType spotType, String spotName) {
            auctionCompleted = true;
            AdLogger.debug(TAG, "failed to show spot - " + spotName);
            for (InterstitialCallback callback : callbacks) {
                callback.onSpotFailed(spotName);
            }
        }

        @Override
        public void onMessageShown(SpotType spotType, String spotName) {
            auctionCompleted = true;
            AdLogger.debug(TAG, "message showed for spot - " + spotName);
            for (InterstitialCallback callback : callbacks) {
                callback.onSpotShown(spotName);
            }
        }

        @Override
        public void onMessageClosed(SpotType spotType, String spotName) {
            // Closing leaves auctionCompleted alone, since showing already set it.
            AdLogger.debug(TAG, "message closed for spot - " + spotName);
            for (InterstitialCallback callback : callbacks) {
                callback.onSpotClosed(spotName);
            }
        }
    }

    /*
    Listener for the custom spot; falls back to the auction when it shows nothing
     */
    private class InterstitialSpotListener extends EventListenerAdapter {
        @Override
        public void onSpotSkipped(SpotType spotType, String spotName) {
            AdLogger.debug(TAG, "no messages for spot - " + spotName);
            // A skipped custom spot hands over to the auction; when disabled the flow stops with
            // no callback.
            if (enabled) {
                startAuction();
            }
        }

        @Override
        public void onSpotCancelled(SpotType spotType, String spotName) {
            AdLogger.debug(TAG, "failed to show spot - " + spotName);
            if (enabled) {
                startAuction();
            }
        }

        @Override
        public void onMessageShown(SpotType spotType, String spotName) {
            // A shown custom message ends this session's flow; no auction follows.
            auctionCompleted = true;
            AdLogger.debug(TAG, "message showed for spot - " + spotName);
            for (InterstitialCallback callback : callbacks) {
                callback.onSpotShown(spotName);
            }
        }

        @Override
        public void onMessageClosed(SpotType spotType, String spotName) {
            AdLogger.debug(TAG, "message closed for spot - " + spotName);
            for (InterstitialCallback callback : callbacks) {
                callback.onSpotClosed(spotName);
            }
        }
    }

    private class AuctionListener implements ValueListener {

        @Override
        public void onValue(SpotType spotType, String spotName, double ecpm) {
            // The value arrives after the request, so the session may have ended meanwhile.
            if (!SessionTracker.getInstance().isSessionActive()) {
                AdLogger.debug(TAG, "Session was stopped during auction calculations - skip it");
            } else {
                AdLogger.debug(TAG, "ECPM Callback: " + spotType + " : " + spotName + " : " + ecpm);
                if (!enabled) {
                    AdLogger.debug(TAG, "was disabled during auction calculations");
                    for (InterstitialCallback callback : callbacks) {
                        callback.onAdFailed();
                    }
                } else if (!interstitialsEnabled) {
                    AdLogger.debug(TAG, "Interstitials are disabled. ActivateSpot");

                    // fall back to the ads spot
                    activateSpot();
                } else {
                    // If the activity was collected or cleared, nothing further happens and no
                    // callback fires.
                    Activity currentActivity = activityRef.get();
                    if (currentActivity != null) {
                        Map.Entry<Double, String> entry;
                        // is_tablet is a boolean resource, so the device configuration picks the
                        // table.
                        if (currentActivity.getResources().getBoolean(AdResources.IntegerIds.is_tablet)) {
                            // higherEntry takes the smallest price strictly above coef*ecpm: with
                            // prices 1.0, 2.5, 5.0, coef 1.2 and ecpm 2.0 the value 2.4 picks 2.5,
                            // while exactly 2.5 would pick 5.0.
                            entry = tabletKeys.higherEntry(am3gCoef * ecpm);
                        } else {
                            entry = phoneKeys.higherEntry(am3gCoef * ecpm);
                        }
                        if (entry != null) {
                            AdLogger.debug(TAG, "Inter was found with price: " + entry.getKey() + " and key: " + entry.getValue());
                            String adKey = entry.getValue();

                            // The new instance becomes the field that destroyInterstitial and the
                            // load callbacks check.
                            interstitial = new MoPubInterstitial(currentActivity, adKey);
                            interstitial.setInterstitialAdListener(interstitialListener);

                            // if Interstitial is not loaded in time, drop it and activate the ads spot
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AdLogger.debug(TAG, String.format(Locale.ENGLISH, "[Timeout] Inter wasn't loaded before timeout [timeout = %d millis]", interWaitTimeout));
                                    AdLogger.debug(TAG, "[Timeout] cancel Interstitial timeout callback");
                                    // Clears every pending message on the handler, this timeout
                                    // included.
                                    handler.removeCallbacksAndMessages(null);
                                    if (!SessionTracker.getInstance().isSessionActive()) {
                                        AdLogger.debug(TAG, "[Timeout] Session was stopped before Inter timeout handler finished");
                                    } else {
                                        AdLogger.debug(TAG, String.format(Locale.ENGLISH, "[Timeout] Session may stop [ %s ]", sessionMayStop ? true : false));
                                        // The unloaded interstitial is destroyed and the ads spot
                                        // shown in its place.
                                        destroyInterstitial();
                                        activateSpot();
                                    }
                                }
                            }, interWaitTimeout);

                            AdLogger.debug(TAG, "load Interstitial");
                            // The result comes to MoPubAdListener, whose load and failure handlers
                            // cancel the timeout.
                            interstitial.load();
                        } else {
                            // No price above the scaled ECPM means no interstitial tier fits, so
                            // the ads spot is used.
                            activateSpot();
                        }
                    }
                }
            }
        }
    }

    private class MoPubAdListener implements MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            AdLogger.debug(TAG, "Interstitial Failed");
            AdLogger.debug(TAG, "Interstitial Failed - cancel Interstitial timeout callback");
            // Cancels the load timeout so it cannot run activateSpot a second time.
            handler.removeCallbacksAndMessages(null);
            if (!SessionTracker.getInstance().isSessionActive()) {
                AdLogger.debug(TAG, "Interstitial Failed - Session was stopped before Inter loading failed");
            } else {
                // The parameter shadows the field: the instance that failed is destroyed, then
                // destroyInterstitial clears the field.
                interstitial.destroy();
                destroyInterstitial();
                activateSpot();
            }
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            AdLogger.debug(TAG, "Interstitial Loaded");
            AdLogger.debug(TAG, "Interstitial Loaded - cancel Interstitial timeout callback");
            handler.removeCallbacksAndMessages(null);
            if (!SessionTracker.getInstance().isSessionActive()) {
                AdLogger.debug(TAG, "Session was stopped while Interstitial loaded - skip it");
            } else if (!enabled || !interstitialsEnabled || InterstitialManager.this.interstitial == null) {
                // Any of the three conditions blocks showing; the loaded instance is destroyed and
                // interShown cleared.
                AdLogger.debug(TAG, String.format(Locale.ENGLISH, "Interstitial Loaded - can't show interstitial - [AmVsInter = %s], [InterstitialAds = %s], [Interstitial = %s]",
                        enabled ? "enabled" : "disabled",
                        interstitialsEnabled ? "enabled" : "disabled",
                        InterstitialManager.this.interstitial == null ? "destroyed" : "exists"));

                interstitial.destroy();
                destroyInterstitial();
                interShown = false;
            } else if (interShown) {
                AdLogger.debug(TAG, "Interstitial already shown - skip it!");
            } else {
                // hold off showing while the session may stop
                if (sessionMayStop) {
                    // The instance stays held; onActivityResumed shows it if the app returns
                    // first, otherwise onSessionFinished destroys it.
                    AdLogger.debug(TAG, "Session is going to stop while Interstitial loaded - let's hold off ad showing");
                } else {
                    AdLogger.debug(TAG, "Show interstitial");
                    InterstitialManager.this.interstitial.show();
                }
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            // Set before notifying, so callbacks reacting to onAdShown already see
            // isAuctionCompleted true; interShown is set only after them.
            auctionCompleted = true;
            AdLogger.debug(TAG, "Interstitial Shown");
            for (InterstitialCallback callback : callbacks) {
                callback.onAdShown();
            }
            interShown = true;
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            AdLogger.debug(TAG, "Interstitial Clicked");
            for (InterstitialCallback callback : callbacks) {
                // The network passed to callbacks is resolved from the clicked instance.
                callback.onAdClicked(MoPubAdapterHelper.resolveNetwork(interstitial));
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            AdLogger.debug(TAG, "Interstitial Dismissed");
            for (InterstitialCallback callback : callbacks) {
                callback.onAdDismissed();
            }
            // Clearing interShown reopens requestAd, but auctionCompleted still blocks
            // forceShowStartingAd until the next session.
            interstitial.destroy();
            destroyInterstitial();
            interShown = false;
        }
    }
}
