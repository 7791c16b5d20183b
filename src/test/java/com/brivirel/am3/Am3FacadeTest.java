/*
 * Exercises the am3 facade end to end through Am3TestSupport's local server. Each test serves a
 * config, starts a session by building HostActivity and waits until the session leaves its start
 * states. It then drives Am3Facade calls and checks the results through several paths: listener
 * calls, the activities started, the dialog's text and buttons, the frontend events the server
 * decrypted, and the counters persisted in CampaignDao and SpotDao under the device id.
 */
package com.brivirel.am3;

import static com.brivirel.am3.Am3TestSupport.campaign;
import static com.brivirel.am3.Am3TestSupport.config;
import static com.brivirel.am3.Am3TestSupport.filter;
import static com.brivirel.am3.Am3TestSupport.spot;
import static com.brivirel.am3.Am3TestSupport.state;
import static com.brivirel.am3.Am3TestSupport.textMessage;
import static com.brivirel.am3.Am3TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.brivirel.ads.advertiser.DeviceIds;
import com.brivirel.am3.core.SessionTracker;
import com.brivirel.am3.db.CampaignDao;
import com.brivirel.am3.db.SpotDao;
import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.model.Event;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.ui.MessageActivity;
import com.brivirel.am3.util.CampaignNames;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Am3FacadeTest {

    private final Am3TestSupport support = new Am3TestSupport();
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        support.start(app);
    }

    @After
    public void tearDown() throws Exception {
        support.server.shutdown();
    }

    /** The config with a custom spot, a spot whose campaign no country matches, one whose server-data filter names no key, the interstitial ad spot and one disabled for 1.0.0. */
    private void serveDefaultConfig() throws Exception {
        JSONArray spots = new JSONArray()
                .put(spot("RRFavorites", "custom", campaign("promo-1", 2.5, "https://example.com/promo", null)))
                .put(spot("Elsewhere", "custom", campaign("promo-2", 1.0, "https://example.com/other",
                        new JSONArray().put(filter("targetCountries", "in", new JSONArray().put("ZZ"))))))
                .put(spot("NoServerKey", "custom", campaign("promo-6", 1.0, "https://example.com/data",
                        new JSONArray().put(filter("serverData", "not-in", new JSONArray().put("premium"))))))
                .put(spot("interstitial", "ad", campaign("promo-3", 4.25, "https://example.com/ad", null)))
                .put(spot("Retired", "custom", campaign("promo-4", 1.0, "https://example.com/old", null)));
        support.serveConfig(config(spots, new JSONObject().put("1.0.0", new JSONArray().put("Retired"))), app);
    }

    private void startSession() throws Exception {
        host = Robolectric.buildActivity(Am3TestSupport.HostActivity.class).setup().get();
        // The wait ends at whichever state follows the start-up states, READY or NO_DATA, so a
        // test can also check a session that got no data.
        waitFor(() -> state() != SessionState.EMPTY && state() != SessionState.INITIALIZATION
                && state() != SessionState.AUTO_SPOT_PROCESSING);
    }

    private String userId() {
        // The DAOs key their rows by this device id, so lookups must use the same one.
        return DeviceIds.getDeviceId(app);
    }

    /**
     * Labels are appended in call order, so calls.get(0) is the spot's first outcome.
     */
    static class Listener extends EventListenerAdapter {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSpotSkipped(SpotType type, String spot) {
            calls.add("skipped");
        }

        @Override
        public void onMessageShown(SpotType type, String spot) {
            calls.add("displayed");
        }
    }

    @Test
    public void sessionStartsAndReachesReadyWithTheConfigsSpots() throws Exception {
        serveDefaultConfig();

        startSession();

        assertEquals(SessionState.READY, Am3Facade.getCurrentSession());
        // Five spots served give five events, and this includes "Retired", which is disabled for
        // 1.0.0 but still parsed.
        assertEquals(5, SessionTracker.getInstance().getSession().getConfig().getEvents().size());
        // Both start events reach the server as POSTs, and only after the session has started, so
        // their arrival needs its own wait.
        waitFor(() -> support.eventNamed("sessionStart") != null && support.eventNamed("appStart") != null);
    }

    @Test
    public void customSpotShowsTheCampaignsTextMessageAndSendsTheImpression() throws Exception {
        serveDefaultConfig();
        startSession();
        Listener listener = new Listener();

        Am3Facade.trackCustomEvent("RRFavorites", listener);
        waitFor(() -> !listener.calls.isEmpty());

        assertEquals("displayed", listener.calls.get(0));
        // The facade starts MessageActivity from the host, and the test then builds that activity
        // from the recorded intent.
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), shown.getComponent().getClassName());
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, shown).setup().get();
        AlertDialog dialog = dialog(message);
        assertEquals("Try the new rain sounds",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        waitFor(() -> support.eventNamed("statistics") != null);
        JSONObject statistic = support.eventNamed("statistics").getJSONObject("data");
        // The impression's statistics event names the spot, not the campaign.
        assertEquals("RRFavorites", statistic.getString(Am3TestSupport.NAME));
    }

    @Test
    public void urlActionOpensTheLinkAndCountsTheClick() throws Exception {
        serveDefaultConfig();
        startSession();
        Am3Facade.trackCustomEvent("RRFavorites", new Listener());
        // ON_SCREEN is reached only once the message is being shown, so the started intent is
        // already recorded.
        waitFor(() -> state() == SessionState.ON_SCREEN);
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        AlertDialog dialog = dialog(message);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent link = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/promo", link.getDataString());
        // The activity finishes after opening the link, and the session returns to READY.
        assertTrue(message.isFinishing());
        assertEquals(SessionState.READY, state());
        // The click counter is written in the background, so the test polls the DAO until the
        // action count reaches 1.
        waitFor(() -> {
            Campaign campaign = CampaignDao.getCampaign(userId(), "promo-1");
            return campaign != null && campaign.getActionCount() == 1;
        });
    }

    @Test
    public void creativeActionShowsTheNestedMessageInTheSameActivityAndClosingItEndsBoth() throws Exception {
        // The nested message's only button closes it.
        JSONObject nested = textMessage("Rain and thunder", new JSONObject().put(Am3TestSupport.TYPE, "close"));
        JSONObject creativeAction = new JSONObject().put(Am3TestSupport.TYPE, "creative").put("creative", nested);
        support.serveConfig(config(new JSONArray().put(spot("RRFavorites", "custom",
                campaign("promo-5", 1.0, textMessage("See more", creativeAction), null))), new JSONObject()), app);
        startSession();
        Am3Facade.trackCustomEvent("RRFavorites", new Listener());
        waitFor(() -> state() == SessionState.ON_SCREEN);
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        MessageActivity message = controller.get();

        dialog(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The system's part: an activity on top is handed the intent when it is single-top,
        // otherwise a second one opens.
        Intent next = shadowOf(message).getNextStartedActivity();
        // The extra marks the intent as carrying a nested creative.
        assertTrue(next.getBooleanExtra("is_nested_creative", false));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                app.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode);
        // newIntent delivers the intent to the running activity, which is what a single-top launch
        // does. Idling the main looper lets the dialog swap finish before the checks.
        controller.newIntent(next);
        ShadowLooper.idleMainLooper();
        assertFalse(message.isFinishing());
        assertEquals("Rain and thunder",
                ((TextView) dialog(message).findViewById(android.R.id.message)).getText().toString());

        dialog(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Closing the nested message finishes the same activity and ends both messages, with the
        // session back in READY.
        assertTrue(message.isFinishing());
        assertEquals(SessionState.READY, state());
    }

    private static AlertDialog dialog(MessageActivity message) {
        // The message is a DialogFragment added under the tag "message_dialog", and its dialog
        // exists only after the activity is set up.
        return (AlertDialog) ((DialogFragment) message.getSupportFragmentManager()
                .findFragmentByTag("message_dialog")).getDialog();
    }

    @Test
    public void trackAdValueAnswersTheCampaignsEcpm() throws Exception {
        serveDefaultConfig();
        startSession();
        // -1 means no answer yet, and waitFor polls until the callback writes the eCPM.
        double[] value = {-1};

        Am3Facade.trackAdValue("interstitial", (type, spot, ecpm) -> value[0] = ecpm);
        waitFor(() -> value[0] >= 0);

        // 4.25 is the eCPM served for the "interstitial" campaign under "WW", matched exactly.
        assertEquals(4.25, value[0], 0.0);
    }

    @Test
    public void spotRulesKeepMessagesOut() throws Exception {
        serveDefaultConfig();
        startSession();
        Listener failingCondition = new Listener();
        Listener disabledForVersion = new Listener();
        Listener conditionWithoutKey = new Listener();

        // The three spots are skipped for different reasons: the "ZZ" country filter, the version
        // disable list, and a serverData filter with no matching key.
        Am3Facade.trackCustomEvent("Elsewhere", failingCondition);
        Am3Facade.trackCustomEvent("Retired", disabledForVersion);
        Am3Facade.trackCustomEvent("NoServerKey", conditionWithoutKey);
        waitFor(() -> !failingCondition.calls.isEmpty() && !disabledForVersion.calls.isEmpty()
                && !conditionWithoutKey.calls.isEmpty());

        assertEquals("skipped", failingCondition.calls.get(0));
        assertEquals("skipped", disabledForVersion.calls.get(0));
        assertEquals("skipped", conditionWithoutKey.calls.get(0));
        // No activity is started and the state stays READY, so a skipped spot leaves the session
        // untouched.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(SessionState.READY, state());
    }

    @Test
    public void adjustCampaignNamesTakeTheRecipientAndKeepTheSourcesCampaignAndSlot() {
        // The recipient "rain" replaces the source name "sea", while the campaign part c7 and the
        // slot part s3 are kept. With no campaign part, "unknown" is used.
        assertEquals("Crosspromo__rain_c7_s3", CampaignNames.build("rain", "Crosspromo__sea_c7_s3"));
        assertEquals("Crosspromo__rain_c7", CampaignNames.build("rain", "Crosspromo__sea_c7"));
        assertEquals("Crosspromo__rain_unknown", CampaignNames.build("rain", "Crosspromo__sea"));
    }

    @Test
    public void countersMoveToTheNewVersionAfterAnAppUpdate() throws Exception {
        serveDefaultConfig();
        startSession();
        // The key combines the spot type and name, and SpotDao stores one row per key and device
        // id.
        String key = Event.buildKey(SpotType.CUSTOM, "Elsewhere");
        Listener first = new Listener();
        Am3Facade.trackCustomEvent("Elsewhere", first);
        Am3Facade.trackCustomEvent("Elsewhere", new Listener());
        waitFor(() -> {
            Spot spot = SpotDao.load(key, userId());
            return spot != null && spot.getTotalCount() == 2;
        });

        // Installing the package again with versionCode 2 simulates an app update.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Without this reset, DeviceInfo would keep the version it read earlier and the third
        // event would still count under version 1.
        Am3TestSupport.resetPackageInfo();
        Am3Facade.trackCustomEvent("Elsewhere", new Listener());
        waitFor(() -> SpotDao.load(key, userId()).getTotalCount() == 3);

        Spot spot = SpotDao.load(key, userId());
        // After the update, the total keeps all three events, the version count restarts at 1 for
        // version 2, and the initial version stays 1.
        assertEquals(2, spot.getVersionCode());
        assertEquals(1, spot.getVersionCount());
        assertEquals(1, spot.getInitialVersionCode());
    }

    @Test
    public void undecryptableConfigLeavesTheSessionWithoutData() throws Exception {
        // The body is served without encryption, so the SDK cannot decrypt it.
        support.serveRaw("not an encrypted config".getBytes("UTF-8"));

        startSession();

        assertEquals(SessionState.NO_DATA, state());
        // The session object exists but holds no config.
        assertNull(SessionTracker.getInstance().getSession().getConfig());
        assertNotNull(SessionTracker.getInstance().getSession());
    }
}
