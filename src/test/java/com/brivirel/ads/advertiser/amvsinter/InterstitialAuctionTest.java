/*
 * Runs the session-start interstitial auction end to end. Am3TestSupport restarts the app and
 * serves a config holding only the "RRAppStart" ad spot with a chosen eCPM. Building HostActivity
 * starts the session. InterstitialManager's callbacks write into the shared events list, and the
 * MoPub log tag shows which ad unit was requested. The tests show that eCPM 2.0 selects a "high"
 * unit, a tablet configuration switches to the tablet unit, and eCPM 3.0 skips MoPub.
 */
package com.brivirel.ads.advertiser.amvsinter;

import static com.brivirel.am3.Am3TestSupport.campaign;
import static com.brivirel.am3.Am3TestSupport.config;
import static com.brivirel.am3.Am3TestSupport.spot;
import static com.brivirel.sleeptimer.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivirel.am3.Am3TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session-start auction as the app starts it: the am3 eCPM picks a MoPub ad unit from the
 * shipped config; the stand-in never fills, so the am3 ads spot is activated instead.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAuctionTest {

    private final Am3TestSupport am3 = new Am3TestSupport();
    /**
     * A copy-on-write list lets waitFor read the list while callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        am3.start(app);
        // The callback is added to the singleton after the restart in am3.start, so each test sees
        // only its own session's spot results.
        InterstitialManager.getInstance().addCallback(new InterstitialCallbackAdapter() {
            @Override
            public void onSpotShown(String spotName) {
                events.add("shown " + spotName);
            }

            @Override
            public void onSpotFailed(String spotName) {
                events.add("failed " + spotName);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        am3.server.shutdown();
    }

    private void serveAdsSpotWithEcpm(double ecpm) throws Exception {
        // The config's second argument is empty, so no spot is disabled for any version.
        am3.serveConfig(config(new JSONArray().put(spot("RRAppStart", "ad",
                campaign("house-ad", ecpm, "https://example.com/house", null))), new JSONObject()), app);
    }

    private void startSession() throws InterruptedException {
        Robolectric.buildActivity(Am3TestSupport.HostActivity.class).setup();
        // The first shown or failed callback marks the end of the auction for that session.
        waitFor(() -> !events.isEmpty());
    }

    private String loadedAdUnit() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MoPub");
        // Only the first MoPub log line is returned, which is the ad unit requested first, or null
        // when MoPub was never asked.
        return logs.isEmpty() ? null : logs.get(0).msg;
    }

    @Test
    public void noFillFallsBackToTheAdsSpotAndCompletesTheAuction() throws Exception {
        serveAdsSpotWithEcpm(2.0);
        // Before the session starts, the auction is not yet completed, so the true after
        // startSession comes from this session.
        assertFalse(InterstitialManager.getInstance().isAuctionCompleted());

        startSession();

        assertEquals("Loading interstitial phone-inter-high", loadedAdUnit());
        // The list holds exactly one entry, so the spot was shown once and no failure was
        // reported.
        assertEquals(List.of("shown RRAppStart"), events);
        assertTrue(InterstitialManager.getInstance().isAuctionCompleted());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletTakesTheTabletAdUnit() throws Exception {
        serveAdsSpotWithEcpm(2.0);

        startSession();

        assertEquals("Loading interstitial tablet-inter-high", loadedAdUnit());
    }

    @Test
    public void anEcpmAtTheTopPriceGoesStraightToTheAdsSpot() throws Exception {
        serveAdsSpotWithEcpm(3.0);

        startSession();

        assertEquals(List.of("shown RRAppStart"), events);
        // No MoPub request may name a high or low interstitial unit, so at eCPM 3.0 the spot is
        // shown without a MoPub load.
        for (ShadowLog.LogItem load : ShadowLog.getLogsForTag("MoPub")) {
            assertFalse(load.msg.contains("inter-high") || load.msg.contains("inter-low"));
        }
    }
}
