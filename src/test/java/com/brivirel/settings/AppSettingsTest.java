/*
 * Tests AppSettings.load against a MockWebServer. A JSON body is parsed into the requested class
 * and handed to a callback, an earlier answer is reused when no network is active, and server
 * errors, unparsable bodies and an empty URL fail. Each test clears the AppSettings singleton by
 * reflection, so it binds to the current application. Result then polls for the asynchronous
 * callbacks while idling the main looper.
 */
package com.brivirel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Public and static with plain fields, so Gson can build it and fill name and count from the
     * JSON keys of the same names.
     */
    public static class SampleConfig {
        String name;
        int count;
    }

    /**
     * Records whichever callback arrives. done is set by all three, so await stops on success,
     * not-modified or failure alike.
     */
    static class Result implements ConfigRequest.Callback<SampleConfig> {
        SampleConfig config;
        Throwable error;
        boolean done;

        @Override
        public void onSuccess(ConfigResult<SampleConfig> result) {
            config = result.getConfig();
            done = true;
        }

        @Override
        public void onNotModified() {
            done = true;
        }

        @Override
        public void onFailure(ConfigRequest<SampleConfig> request, Throwable error) {
            this.error = error;
            done = true;
        }

        /**
         * Polls at most 500 times at 10 ms, about five seconds. Each pass idles the main looper so
         * callbacks posted there can run. On timeout it returns with done still false, and the
         * test then fails on its assertions.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            return this;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // AppSettings keeps its first context; each test gets the current application's.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Result load(String url) throws InterruptedException {
        Result result = new Result();
        AppSettings.get(context).load(url, SampleConfig.class, result);
        return result.await();
    }

    @Test
    public void loadsConfigFromServerIntoItsClass() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"night\",\"count\":3}"));

        Result result = load(server.url("/config.json").toString());

        assertNull(result.error);
        assertEquals("night", result.config.name);
        assertEquals(3, result.config.count);
    }

    @Test
    public void offlineLoadAnswersFromCache() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"cached\",\"count\":7}"));
        String url = server.url("/cached.json").toString();
        // The first load goes to the server and leaves an answer that the offline load below can
        // reuse.
        load(url);

        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server shut down, the only way to get the 'cached' values
        // back is from what the first load stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.shutdown();
        Result result = load(url);

        assertNull(result.error);
        assertEquals("cached", result.config.name);
        assertEquals(7, result.config.count);
    }

    @Test
    public void serverErrorAndBadJsonFail() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("not json {"));

        // A 500 reply ends in onFailure with this exact message, rather than a parse of the empty
        // body.
        assertEquals("Unknown fail. Code: 500", load(server.url("/a").toString()).error.getMessage());
        assertEquals(com.google.gson.JsonSyntaxException.class,
                load(server.url("/b").toString()).error.getClass());
        // A relative path without a scheme also ends in a Gson parse failure rather than a URL
        // error.
        assertEquals(com.google.gson.JsonSyntaxException.class, load("help/help_en.html").error.getClass());
    }

    @Test
    public void emptyUrlIsRefused() {
        // The empty URL is rejected by load itself, before any request, so the exception reaches
        // the caller instead of the callback.
        assertThrows(IllegalArgumentException.class,
                () -> AppSettings.get(context).load("", SampleConfig.class, new Result()));
    }
}
