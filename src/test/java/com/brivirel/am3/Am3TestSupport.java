/*
 * Shared set-up and builders for the am3 tests. start restarts the application, gives
 * MockWebServer a dispatcher that serves the current config body on GET and decrypts every POST
 * into the events list, and then initializes Am3Sdk against that server. serveConfig and serveRaw
 * can change the body at any time before the session asks for it. The static builders nest spots,
 * campaigns, creatives and filters under the keys the parser expects, and state and waitFor let
 * tests follow the SDK's background work.
 */
package com.brivirel.am3;

import android.app.Activity;
import android.app.Application;

import com.brivirel.am3.core.Am3Sdk;
import com.brivirel.am3.core.AmConfig;
import com.brivirel.am3.core.SessionManager;
import com.brivirel.am3.core.SessionTracker;
import com.brivirel.am3.util.AesCipher;
import com.brivirel.am3.util.DeviceInfo;
import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.TestApps;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Test helpers for am3: a local server for the config and the frontend, a fresh SDK state for each
 * test (the SDK keeps its state in statics, which outlive a test's application), config builders
 * with the config's keys, and waiting for the SDK's background work.
 */
public final class Am3TestSupport {

    /** Opaque config keys, as the parser reads them. */
    public static final String SETTINGS = "_f7447be0c05d68e1efdd483c8da3b73b";
    public static final String LIMITS = "_49536651f6a04377f1c7b5fd245aa540";
    public static final String ENABLED = "_a8eea4a6ca3029719c9daa2c84ad5276";
    public static final String COUNTRY_LIST = "_dd667cb7231638b8c78779457d1b7fbf";
    public static final String DISABLED_SPOTS = "_88c478da17a7ea5969cf2a891b018458";
    public static final String GROUPS = "_0c07ce6d49a502148fbaae997095dd8d";
    public static final String GROUP_PLACEMENTS = "_e9b613892c898a12d578b0686dc052b1";
    public static final String EVENTS = "_dd667cb7231638b8c78779457d1b7fbf";
    public static final String NAME = "_a4fea73c3bf1e267ebe8cbbba0944582";
    public static final String SPOT_ENABLED = "_7a8c798fc71d99c3854e4ac842af3e9e";
    public static final String TYPE = "_8038afedb5daa222b23f6be0b6f00b95";
    public static final String ACTIONS = "_bb332f92d5051947bd89a521c079b580";
    public static final String TITLE = "_30b3768f62d6f3c6b528734dbacaabaa";
    public static final String URL = "_965a992a35ca6e409f4094562bc61fb6";
    public static final String WEIGHT = "_b68478de4269c9a9e13c882fef61115f";
    public static final String ECPM = "_f826394a3af6aeba1d305fe450b7ec5f";
    public static final String RULES = "_c72f12dff264d5aae66637b3bf171cca";
    public static final String RULE_LIST = "_107d3e3b6298ce0c7d7a408cdbae2529";
    public static final String CREATIVES = "_a2fee7ddc664885f256991226cb96ed0";
    public static final String FILTERS = "_180c0bd50cd753a776e01a94304823b9";
    public static final String OPERATOR = "_773419e7e1142599f1f098c6c11ccfc1";
    public static final String VALUES = "_f416acac40b00cabb678b28312cf4819";
    /** Statistic id of a shown creative. */
    public static final String SHOWN = "_db0ab7c959c027987ac120a6f8ddf73e";

    /**
     * A server instance can be started only once, so each test needs its own Am3TestSupport.
     */
    public final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds events on the server's thread while tests read them, so a copy-on-write
     * list is used.
     */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /**
     * The field is volatile because it is written on the test thread and read on the server's
     * dispatcher thread.
     */
    private volatile byte[] configBody;

    /**
     * Resets the SDK's statics, runs the application's start again and points the SDK at the
     * local server, which serves the config and answers every frontend event.
     */
    public void start(Application app) throws Exception {
        TestApps.restart(app);

        // The secret comes from the app's resources, so encryption on both sides uses the same key
        // as the SDK.
        final String secret = app.getString(R.string.am3_secret_key);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    if ("POST".equals(request.getMethod())) {
                        // Each POST body is decrypted as a frontend event and answered with
                        // "am_error" 0.
                        events.add(new JSONObject(AesCipher.decrypt(request.getBody().readByteArray(), secret)));
                        return new MockResponse().setBody("{\"am_error\":0}");
                    }
                    // A GET before any config is set gets 404, and any other GET gets the bytes as
                    // stored.
                    return configBody == null ? new MockResponse().setResponseCode(404)
                            : new MockResponse().setBody(new Buffer().write(configBody));
                } catch (Exception e) {
                    // Any failure, such as a body that will not decrypt or parse, becomes a 500
                    // instead of an exception on the server thread.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        // The server is started before initialize so its URLs exist. The data URL pattern puts two
        // format arguments under /config/.
        Am3Sdk.initialize(app, new AmConfig.Builder()
                .setDataUrlPattern(server.url("/config/").toString() + "%s/%s.data")
                .setFrontendUrl(server.url("/frontend").toString())
                .build());
    }

    public void serveConfig(JSONObject config, Application app) throws Exception {
        // The config is encrypted with the same secret the dispatcher uses for POSTs.
        configBody = AesCipher.encrypt(config.toString(), app.getString(R.string.am3_secret_key));
    }

    public void serveRaw(byte[] body) {
        configBody = body;
    }

    /** DeviceInfo keeps the package info it read; the next read takes the current one. */
    public static void resetPackageInfo() throws Exception {
        Field field = DeviceInfo.class.getDeclaredField("packageInfo");
        field.setAccessible(true);
        // The instance's cached packageInfo field is set to null through reflection.
        field.set(DeviceInfo.getInstance(), null);
    }

    public static SessionState state() {
        SessionManager session = SessionTracker.getInstance().getSession();
        // A session that does not exist yet reads as EMPTY, which lets startSession wait on a
        // single value.
        return session == null ? SessionState.EMPTY : session.getState();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestApps.waitFor(condition);
    }

    public JSONObject eventNamed(String name) {
        // Events are kept in arrival order, so the first one with the given name is returned, or
        // null if none has arrived.
        for (JSONObject event : events) {
            if (name.equals(event.optString("event"))) {
                return event;
            }
        }
        return null;
    }

    // Config builders

    public static JSONObject config(JSONArray spots, JSONObject disabledSpots) throws Exception {
        // The single group's placements list holds "internal", which is the type every campaign
        // here uses.
        JSONObject countryList = new JSONObject()
                .put(GROUPS, new JSONArray().put(new JSONObject()
                        .put(GROUP_PLACEMENTS, new JSONArray().put("internal"))))
                .put(DISABLED_SPOTS, disabledSpots);
        // Limits are switched on, and the given spots go in the top-level events list.
        return new JSONObject()
                .put(SETTINGS, new JSONObject()
                        .put(LIMITS, new JSONObject().put(ENABLED, true))
                        .put(COUNTRY_LIST, countryList))
                .put(EVENTS, spots);
    }

    public static JSONObject spot(String name, String type, JSONObject campaign) throws Exception {
        // Each spot is enabled and holds only the one campaign passed in.
        return new JSONObject().put(NAME, name).put(SPOT_ENABLED, true).put(TYPE, type)
                .put(ACTIONS, new JSONArray().put(campaign));
    }

    /** A campaign whose one creative is a text message with an "Open" button for the url. */
    public static JSONObject campaign(String id, double ecpm, String url, JSONArray filters) throws Exception {
        JSONObject open = new JSONObject().put(TYPE, "url").put(URL, url)
                .put("trackers", new JSONArray().put("click"));
        return campaign(id, ecpm, textMessage("Try the new rain sounds", open), filters);
    }

    /** A text message with one "Open" button for the action. */
    public static JSONObject textMessage(String text, JSONObject action) throws Exception {
        return new JSONObject().put(TYPE, "text").put(TITLE, "Sleep better").put("text", text)
                .put("buttons", new JSONArray().put(new JSONObject().put("text", "Open").put("action", action)));
    }

    public static JSONObject campaign(String id, double ecpm, JSONObject creative, JSONArray filters) throws Exception {
        // The creative passed in gets a statistics entry added to it, so it should not be shared
        // between campaigns.
        creative.put("statistics", new JSONObject().put(SHOWN, new JSONObject().put("shown", 1)));
        // Weight and eCPM are both keyed "WW", and the creative sits under language "en" in the
        // one rule.
        JSONObject campaign = new JSONObject().put(TYPE, "internal").put(TITLE, id)
                .put(WEIGHT, new JSONObject().put("WW", 1)).put(ECPM, new JSONObject().put("WW", ecpm))
                .put(RULES, new JSONObject().put(RULE_LIST, new JSONArray().put(new JSONObject()
                        .put(CREATIVES, new JSONObject().put("en", new JSONArray().put(creative))))));
        // When filters is null, the campaign has no filter key at all.
        if (filters != null) {
            campaign.put(FILTERS, filters);
        }
        return campaign;
    }

    public static JSONObject filter(String type, String operator, JSONArray values) throws Exception {
        return new JSONObject().put(TYPE, type).put(OPERATOR, operator).put(VALUES, values);
    }

    /** A stand-in screen of the app, for the session to attach to. */
    public static class HostActivity extends Activity {
    }
}
