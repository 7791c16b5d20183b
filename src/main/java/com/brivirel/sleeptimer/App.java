/*
 * Starts the app's parts in a fixed order when the process starts, and keeps the single
 * Application instance for static access. Logging and the Realm store come first, because seeding
 * the sound catalogue reads the store. Settings are then migrated and given defaults, then the
 * initializer and the session tracker are set up. The ad libraries are started and handed their
 * configs last. getInstance returns null until onCreate has run.
 */
package com.brivirel.sleeptimer;

import android.app.Application;

import com.brivirel.ads.advertiser.DeviceIds;
import com.brivirel.ads.advertiser.amvsinter.InterstitialManager;
import com.brivirel.ads.advertiser.amvsinter.SpotConfig;
import com.brivirel.ads.advertiser.core.AdvertiserManager;
import com.brivirel.ads.advertiser.interhelper.InterHelperSettings;
import com.brivirel.ads.advertiser.interhelper.InterstitialHelper;
import com.brivirel.am3.Am3Facade;
import com.brivirel.am3.core.AdSettings;
import com.brivirel.am3.core.AmConfig;
import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.data.RealmConfigs;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundCatalog;
import com.brivirel.sleeptimer.data.SoundCategory;
import com.brivirel.sleeptimer.session.SessionCallbacks;
import com.brivirel.sleeptimer.util.Initializer;
import com.brivirel.sleeptimer.util.SessionTracker;
import com.brivirel.sleeptimer.util.SettingsPrefs;
import com.mopub.optimizer.OptimizerConfig;

import io.realm.Realm;
import timber.log.Timber;

/**
 * The application: the one instance, and the place where each part of the program is started.
 */
public class App extends Application {

    /**
     * Where the banner optimizer's config is downloaded from.
     */
    /**
     * The ad config the app ships; each session reloads it.
     */
    public static final String AD_CONFIG = "ads/ad_config.json";

    public static String optimizerConfigUrl = "https://optimizer.example/banner_optimizer.json";

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code called below can already reach the app through
        // getInstance.
        instance = this;
        // A tree is planted only when none exists yet, so each log line is not written twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // Realm must be initialised and its default configuration set before seedCatalogue calls
        // getDefaultInstance.
        Realm.init(this);
        Realm.setDefaultConfiguration(RealmConfigs.createConfiguration());
        seedCatalogue();
        SettingsPrefs.migrate();
        SettingsPrefs.initUnitDefaults();
        Initializer.getInstance().init(this);
        SessionTracker.getInstance().init(this);
        SessionTracker.getInstance().addListener(new SessionCallbacks());
        Am3Facade.init(this, new AmConfig.Builder().build(), new AdSettings(getString(R.string.am3_api_key),
                getString(R.string.am3_secret_key), DeviceIds.getDeviceId(this)));
        InterstitialManager.getInstance().start(this, new SpotConfig.Builder()
                .setConfigUrl("ads/inter_auction.json")
                .setAdsSpot("RRAppStart")
                .build());
        InterstitialHelper.getInstance().init(this, new InterHelperSettings.Builder()
                .setConfigKey("ads/inter_events.json")
                .setSecondaryKey("phone-inter-events")
                .build());
        // The shipped ad config is loaded once at start; AdManager.onSessionStart loads the same
        // file again on each session.
        AdvertiserManager.getInstance(this).loadConfig(AD_CONFIG);
        OptimizerConfig.getInstance().loadConfig(this, optimizerConfigUrl);
    }

    /**
     * On the first start the store holds no sound: the built-in categories and sounds are stored.
     */
    private static void seedCatalogue() {
        // Opens its own Realm instance only to check for a stored sound, and closes it before the
        // populate calls run.
        Realm realm = Realm.getDefaultInstance();
        try {
            if (realm.where(Sound.class).findFirst() != null) {
                // Any stored sound means seeding already happened, so the defaults are never added
                // twice.
                return;
            }
        } finally {
            realm.close();
        }
        // Categories are stored before the sounds.
        SoundCategory.populateDefaults();
        SoundCatalog.populateBuiltInSounds();
    }
}
