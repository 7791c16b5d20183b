/*
 * Checks that remote default settings fill in only the preferences that are still unset. setUp
 * restarts the app, starts a local mock server and points DefaultSettingsLoader's static URL at
 * it, and the test enqueues a JSON body before it loads.
 */
package com.brivirel.sleeptimer.util;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultSettingsLoaderTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestApps.restart((App) RuntimeEnvironment.getApplication());
        server.start();
        // The URL is a static field, so every later load in this process goes to the mock server
        // until something changes it.
        DefaultSettingsLoader.defaultsUrl = server.url("/uploads/defaults.json").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void defaultsFillOnlyUnsetPreferences() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"on_battery_lock\":5,\"plugged_in_lock\":30,"
                + "\"go_to_sleep_time\":\"21:30\",\"default_timer_duration\":45,\"burn_protection\":false}"));
        // This is set before loading, so the response's on_battery_lock of 5 must not replace it.
        SettingsPrefs.setLockingOnBattery(60);

        DefaultSettingsLoader.getInstance().loadDefaults();
        // The load finishes off the test thread, so the test blocks until the default burn
        // protection flag turns false before it asserts anything.
        waitFor(() -> !AppPreferences.getInstance().isDefaultBurnInProtection());

        assertEquals(45, AppPreferences.getInstance().getDefaultTimer());
        assertEquals(60, SettingsPrefs.getLockingOnBattery());
        assertEquals(-10, SettingsPrefs.getLockingOnPower());
        // 21:30 is stored as minutes after midnight: 21 * 60 + 30 = 1290.
        assertEquals(21 * 60 + 30, SettingsPrefs.getReminderTime());
        assertFalse(SettingsPrefs.isBurnInProtectionEnabled());
    }
}
