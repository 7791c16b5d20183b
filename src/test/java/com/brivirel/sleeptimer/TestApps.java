/*
 * Supplies the helpers that give each Robolectric test a fresh first start of the application.
 * restart clears process-wide singletons and statics by reflection and rebinds the surviving ones
 * to the test's application. It empties the Realm store, points every network URL at a closed
 * local port, then runs onCreate and initializes Am3Sdk. waitFor lets a test poll a condition
 * while idling the main looper, and getField/setField reach private fields.
 */
package com.brivirel.sleeptimer;

import android.app.Application;

import com.brivirel.ads.advertiser.amvsinter.InterstitialManager;
import com.brivirel.ads.advertiser.core.AdvertiserManager;
import com.brivirel.ads.advertiser.interhelper.InterConfigManager;
import com.brivirel.ads.advertiser.interhelper.InterstitialHelper;
import com.brivirel.am3.core.Am3Sdk;
import com.brivirel.am3.core.AmConfig;
import com.brivirel.am3.core.SessionTracker;
import com.brivirel.am3.core.StatisticsSender;
import com.brivirel.am3.db.DatabaseManager;
import com.brivirel.am3.util.ServerPrefs;
import com.brivirel.settings.AppSettings;
import com.brivirel.sleeptimer.data.SoundRepository;
import com.brivirel.sleeptimer.manager.PlaybackController;
import com.brivirel.sleeptimer.manager.PlaybackService;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.activity.BaseActivity;
import com.brivirel.sleeptimer.network.ServerSync;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.DefaultSettingsLoader;
import com.brivirel.sleeptimer.util.RealmPreferences;

import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

/**
 * Test helpers. The program keeps its state in process-wide singletons and statics, which outlive
 * a test's application under Robolectric; restart gives each test a first start: it empties the
 * store and the preferences, resets the singletons, and runs the application's start again.
 */
public final class TestApps {

    public static void restart(Application app) throws Exception {
        // The tracker must be unregistered while the old instance can still be reached. Once its
        // field is cleared below, it can no longer be found to remove it from the application's
        // callbacks.
        app.unregisterActivityLifecycleCallbacks(SessionTracker.getInstance());
        setField(SessionTracker.class, null, "instance", null);
        // This class shares its simple name with the am3 tracker above. Both singletons are
        // cleared.
        setField(com.brivirel.sleeptimer.util.SessionTracker.class, null, "instance", null);
        setField(InterstitialManager.class, null, "instance", null);
        setField(com.brivirel.ads.advertiser.interhelper.internal.InterstitialManager.class, null, "instance", null);
        setField(InterstitialHelper.class, null, "instance", null);
        setField(InterConfigManager.class, null, "instance", null);
        setField(AdvertiserManager.class, null, "instance", null);
        setField(AppSettings.class, null, "instance", null);
        setField(com.mopub.optimizer.OptimizerConfig.class, null, "instance", null);
        setField(DatabaseManager.class, null, "instance", null);
        setField(ServerPrefs.class, null, "instance", null);
        StatisticsSender.initialized = false;
        // Only the cached packageInfo is cleared here, not the DeviceInfo instance itself.
        setField(com.brivirel.am3.util.DeviceInfo.class, com.brivirel.am3.util.DeviceInfo.getInstance(), "packageInfo", null);

        // Playback is stopped and released before the singletons are rebound, so nothing started
        // by a previous test keeps running.
        PlaybackController.getInstance().stop();
        PlaybackService.getInstance().release();
        // These singletons are kept rather than replaced. Their context is swapped for this test's
        // application, and their listener lists are emptied of screens from earlier tests.
        setField(PlaybackService.class, PlaybackService.getInstance(), "context", app);
        ((List<?>) getField(PlaybackService.class, PlaybackService.getInstance(), "listeners")).clear();
        setField(PlaybackController.class, PlaybackController.getInstance(), "context", app);
        ((List<?>) getField(PlaybackController.class, PlaybackController.getInstance(), "listeners")).clear();
        SleepTimerController controller = SleepTimerController.getInstance();
        // The controller's loaded timer and loading flag are reset, so the test's own load starts
        // from nothing.
        setField(SleepTimerController.class, controller, "loading", false);
        setField(SleepTimerController.class, controller, "currentTimer", null);
        ((List<?>) getField(SleepTimerController.class, controller, "listeners")).clear();
        SoundRepository.loadedSounds.clear();

        // The preference holders are rebound to this application's SharedPreferences files of the
        // same names.
        setField(AppPreferences.class, AppPreferences.getInstance(), "prefs", app.getSharedPreferences("prefs", 0));
        setField(RealmPreferences.class, RealmPreferences.getInstance(), "prefs", app.getSharedPreferences("realm_prefs", 0));
        // Realm.deleteRealm refuses while instances of that realm are open. Tests therefore close
        // their screens and realms before the next restart.
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        // No test reaches the placeholder hosts: they are pointed at a closed port of this machine.
        App.optimizerConfigUrl = "http://127.0.0.1:9/banner_optimizer.json";
        ServerSync.backendUrl = "http://127.0.0.1:9";
        DefaultSettingsLoader.defaultsUrl = "http://127.0.0.1:9/defaults.json";
        com.brivirel.sleeptimer.weather.WeatherService.forecastUrl = "http://127.0.0.1:9/weather";
        ((List<?>) getField(com.brivirel.sleeptimer.weather.WeatherLoader.class, null, "listeners")).clear();
        // The started-activities count is zeroed so the first screen of the test counts as the
        // first one.
        setField(BaseActivity.class, null, "startedCount", 0);
        // ButterKnife drops a click until its re-enabling post runs, which a test's end may cut off.
        setField(butterknife.internal.DebouncingOnClickListener.class, null, "enabled", true);
        // onCreate runs again only after every reset above, so the start sees empty state and the
        // local URLs.
        app.onCreate();
        // The start's own service requests are not run here; a test that needs one makes it.
        shadowOf(app).clearStartedServices();
        // Initialized last, with its data and frontend URLs on the same closed local port.
        Am3Sdk.initialize(app, new AmConfig.Builder()
                .setDataUrlPattern("http://127.0.0.1:9/%s/%s.data")
                .setFrontendUrl("http://127.0.0.1:9/frontend")
                .build());
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 passes with a 10 ms sleep, about ten seconds. The looper is idled before each
        // check, so a condition met by pending main-thread work passes on the first try.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones. Pass
     * null as target for a static field.
     */
    public static Object getField(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Same lookup as getField. For a static field the target is null.
     */
    public static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
