/*
 * Drives the Player tab's weather row end to end under Robolectric. setUp restarts the app, points
 * WeatherService at the local forecast server and plants a last known network location. Each test
 * starts the main screen and uses weatherRequest to pull the WeatherService intent that the start
 * queued. Running that intent synchronously means the forecast request and the row it fills can be
 * checked without threads. The second test covers the two cases where nothing may be queued or
 * sent, and the list keeps four rows.
 */
package com.brivirel.sleeptimer.fragment;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static com.brivirel.sleeptimer.fragment.Screens.page;
import static com.brivirel.sleeptimer.fragment.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.SettingsPrefs;
import com.brivirel.sleeptimer.weather.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The Player tab's weather row, fed by the weather service from a local forecast server.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRowTest {

    private App app;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        TestApps.restart(app);
        // Every WeatherService call in these tests goes to the local server's /current path, so
        // this static field must be set before any screen starts the service.
        WeatherService.forecastUrl = server.url("/current").toString();
        // These coordinates are what the first test expects back as the lat and lon query
        // parameters of the forecast request.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Drains Robolectric's queue of started services until it meets a WeatherService intent; every
     * intent passed over is consumed, and null means none was queued.
     */
    private Intent weatherRequest() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (WeatherService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void startWithThePermissionFillsTheWeatherRowInTheChosenUnits() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_weather_temp_unit), "0")
                .putString(app.getString(R.string.key_weather_wind_unit), "1").commit();
        // The body gives the temperature as 20 and the row must read 68 °F (20 × 9 / 5 + 32). So
        // in this test, the temperature setting "0" selects Fahrenheit and the wind setting "1"
        // selects m/s.
        server.enqueue(new MockResponse().setBody("{\"state\": \"Clear\", \"temp\": 20, \"wind\": 5}"));
        MainFragment main = Screens.startWithLocation(app);

        // Handles the queued intent on the test thread, so the request has already been sent when
        // takeRequest reads it below.
        Robolectric.buildIntentService(WeatherService.class, weatherRequest()).create().handleIntent();

        RecordedRequest request = server.takeRequest();
        assertEquals("52.5", request.getRequestUrl().queryParameter("lat"));
        assertEquals("13.4", request.getRequestUrl().queryParameter("lon"));
        PlayerFragment player = page(main, 1, PlayerFragment.class);
        // Three sounds, the "add" row and the weather.
        waitFor(() -> player.recyclerView.getAdapter().getItemCount() == 5);
        // Index 4 is the last of the five rows, where the weather entry sits.
        List<String> row = texts(Screens.row(player.recyclerView, 4));
        assertTrue(row.toString(), row.containsAll(List.of("Clear", "68", "°F", "5", "m/s")));
    }

    @Test
    public void withoutThePermissionOrWithWeatherOffNothingIsAskedAndNoRowShows() throws Exception {
        // With the pre-permission prompt marked as shown and a start without location access, no
        // weather request may be queued.
        AppPreferences.getInstance().setLocationPrepermissionShown(true);
        MainFragment main = Screens.start();
        assertNull(weatherRequest());
        // Four rows are the three sounds and the add row, with no weather.
        assertEquals(4, page(main, 1, PlayerFragment.class).recyclerView.getAdapter().getItemCount());

        SettingsPrefs.setWeatherEnabled(false);
        MainFragment off = Screens.startWithLocation(app);
        // Runs main-looper work posted during the start, so a request queued late would still be
        // caught by the check below.
        ShadowLooper.idleMainLooper();
        assertNull(weatherRequest());
        assertEquals(4, page(off, 1, PlayerFragment.class).recyclerView.getAdapter().getItemCount());
        // Neither case may have reached the forecast server at all.
        assertEquals(0, server.getRequestCount());
    }
}
