/*
 * Checks the optimizer config download end to end against a mock server. loadConfig starts
 * LoadOptimizerConfigService, the test runs that service's onHandleIntent itself, and the parsed
 * values land in the OptimizerConfig singleton while a registered receiver records each load. Two
 * loads that get the same ETag show that the second request sends If-None-Match and that the first
 * config's values are kept.
 */
package com.mopub.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brivirel.sleeptimer.TestApps;
import com.mopub.OptimizerConfigLoadedReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LoadOptimizerConfigServiceTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApps.restart(app);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Robolectric records a started service instead of running it. So load takes the next started
     * intent, calls onHandleIntent on the test thread, and then idles the main looper for anything
     * posted.
     */
    private void load() {
        OptimizerConfig.getInstance().loadConfig(app, server.url("/optimizer.json").toString());
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(LoadOptimizerConfigService.class, intent).create().get().onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLoadedConfigIsKeptWhileTheServerSendsTheSameETag() throws Exception {
        List<Long> loaded = new ArrayList<>();
        new OptimizerConfigLoadedReceiver().registerAdConfigLoadedReceiver(app, loaded::add);
        server.enqueue(new MockResponse().setHeader("ETag", "v1").setBody("{\"is_enabled\":1,"
                + "\"default_banner_preload_interval\":2.5,\"quick_banner\":{\"qb_is_enabled\":0,"
                + "\"qb_phone_adunit\":\"qb-phone\",\"qb_default_loading_time_limit\":1.5}}"));
        // Same ETag but a different body. Had this body been applied, quick banner would be on, so
        // the false asserted below shows it was ignored.
        server.enqueue(new MockResponse().setHeader("ETag", "v1").setBody("{\"quick_banner\":{\"qb_is_enabled\":1}}"));

        load();
        // Takes the first request off the server's queue, so the next takeRequest returns the
        // second one.
        server.takeRequest(5, TimeUnit.SECONDS);
        load();

        RecordedRequest second = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("v1", second.getHeader("If-None-Match"));
        OptimizerConfig config = OptimizerConfig.getInstance();
        assertFalse(config.isQuickBannerEnabled());
        assertEquals("qb-phone", config.getQuickBannerPhoneKey());
        // Seconds in the JSON become milliseconds: 1.5 becomes 1500 and 2.5 becomes 2500.
        assertEquals(1500, config.getQuickBannerLimit());
        assertEquals(2500, config.getPreCacheInterval());
        // The receiver heard both loads, including the one whose config was kept.
        assertEquals(2, loaded.size());
    }
}
