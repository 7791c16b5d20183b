/*
 * Robolectric tests for the advertiser layer, each starting from a restarted application with a
 * fresh local MockWebServer. The first test follows AdvertiserManager's banner switch: it starts
 * on, survives the shipped config loaded at start, then turns off after a config from the local
 * server is loaded and persisted to default shared preferences. The second checks that
 * ClickTracker refuses clicks without a config and, with one, logs exactly one "Adjust" event.
 */
package com.brivirel.ads.advertiser;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.brivirel.ads.advertiser.core.AdvertiserManager;
import com.brivirel.sleeptimer.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertiserJobsTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The application's start is run again so the advertiser singletons begin from their
        // start-up state in each test.
        TestApps.restart(app);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void theBannerSwitchFollowsALoadedConfigAndDefaultsToOn() throws Exception {
        AdvertiserManager manager = AdvertiserManager.getInstance(app);
        assertTrue(manager.isBannerAdsEnabled());
        List<String> told = new ArrayList<>();
        // Each callback only appends a label, so the list's size counts finished loads whatever
        // their outcome, and waitFor can count on it.
        manager.addListener(new AdvertiserManager.AdvertiserListener() {
            @Override
            public void onConfigUpdated() {
                told.add("updated");
            }

            @Override
            public void onConfigFailed() {
                told.add("failed");
            }

            @Override
            public void onConfigLoading() {
                told.add("not modified");
            }
        });
        // The app's start loads the shipped config first.
        waitFor(() -> told.size() == 1);
        assertTrue(manager.isBannerAdsEnabled());
        // The body sets banner_ads to the string "false" rather than a boolean.
        server.enqueue(new MockResponse().setBody("{\"banner_ads\":\"false\"}"));

        manager.loadConfig(server.url("/ad_config.json").toString());
        // The second callback marks the end of the load of the enqueued body.
        waitFor(() -> told.size() == 2);

        assertFalse(manager.isBannerAdsEnabled());
        // The loaded config is kept as raw text under "advertiser_ad_config", so finding "false"
        // in it shows the served body was stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("advertiser_ad_config", "").contains("false"));
    }

    @Test
    public void aClickSendsOneAdjustEventWithTheAdTypeAndNetwork() {
        // Clearing the static config first is what makes the next getInstance call throw
        // IllegalStateException.
        ClickTracker.setConfig(null);
        assertThrows(IllegalStateException.class,
                () -> ClickTracker.getInstance().trackInterstitialClick("MyTargetMopubEventInterstitial"));
        ClickTracker.setConfig(new TrackerConfig.Builder().withEventToken("click-token").build());

        ClickTracker.getInstance().trackInterstitialClick("MyTargetMopubEventInterstitial");

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Adjust");
        assertEquals(1, events.size());
        // The network name "mytarget" and the type "interstitial" both come from the class name
        // passed in; the token comes from the config set above.
        assertEquals("trackEvent click-token {adNetwork=mytarget, adType=interstitial}", events.get(0).msg);
    }
}
