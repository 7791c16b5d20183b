/*
 * Checks InterstitialHelper's gating of event interstitials against the caps in the shipped
 * config, read through InterConfigManager. setUp restarts the application and waits until the
 * loaded config switches "on_player_close" on, because both singletons are read only after that
 * point. One test drives a show request and then reaches the session cap, and the other moves the
 * last show time around the 30-second interval.
 */
package com.brivirel.ads.advertiser.interhelper;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivirel.am3.Am3TestSupport;
import com.brivirel.sleeptimer.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Event interstitials within the caps of the shipped config (two a session, 30 s apart).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperTest {

    private InterstitialHelper helper;
    private InterConfigManager config;

    @Before
    public void setUp() throws Exception {
        TestApps.restart(RuntimeEnvironment.getApplication());
        helper = InterstitialHelper.getInstance();
        config = InterConfigManager.getInstanceOrNull();
        // The config loads in the background, so reading it before this wait could see no event
        // settings.
        waitFor(() -> "true".equals(config.getEventConfig("on_player_close")));
    }

    @Test
    public void anEventInsideItsCapsIsAttemptedAndOnePastTheSessionCapIsRefused() throws Exception {
        Robolectric.buildActivity(Am3TestSupport.HostActivity.class).setup();
        helper.showInterstitialAfterSpot("on_player_close");
        // The flag shows that the request went as far as waiting for a loaded ad.
        waitFor(() -> helper.showWhenLoaded);

        assertFalse(helper.showInterstitial("on_player_close"));
        helper.showWhenLoaded = false;
        // Two shows equals getMaxInterAdShows, which is 2, so the cap is reached.
        config.setShowedTimes(2);
        assertFalse(helper.canShowForEvent("on_player_close"));
    }

    @Test
    public void theIntervalAndTheEventSwitchGateAShow() {
        assertTrue(helper.canShowForEvent("on_player_close"));
        assertFalse(helper.canShowForEvent("on_unknown_event"));
        assertFalse(helper.canShowForEvent(""));

        config.setLastShowTime(System.currentTimeMillis());
        assertFalse(helper.canShowForEvent("on_player_close"));
        // 31 s ago is just past the 30 s interval, while a show at the current time is inside it.
        config.setLastShowTime(System.currentTimeMillis() - 31_000);
        assertTrue(helper.canShowForEvent("on_player_close"));
        assertEquals(2, config.getMaxInterAdShows());
    }
}
