/*
 * Runs the night stand screen against a freshly restarted app with the sleep timer already loaded.
 * The tests cover the clock format, the countdown and its stop, pausing and resuming, cover
 * choice, closing, and burn-in protection. Every opened screen is recorded so that tearDown can
 * destroy it before the next test's restart.
 */
package com.brivirel.sleeptimer.activity;

import static com.brivirel.sleeptimer.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.TestApps;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.manager.PlaybackService;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

/**
 * The night stand: clock, sleep countdown, covers, closing through am3 and burn-in protection.
 */
@RunWith(RobolectricTestRunner.class)
public class NightStandTest {

    private App app;
    /**
     * The singleton instance outlives restart, which only resets its fields, so one reference
     * taken at construction stays valid.
     */
    private final SleepTimerController controller = SleepTimerController.getInstance();

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        TestApps.restart(app);
        // The screens assume a current timer, so each test waits for the asynchronous load to set
        // one.
        controller.load();
        waitFor(() -> controller.getCurrentTimer() != null);
    }

    /** Screens still open; each test closes its own, so the next one's restart finds none. */
    private final List<ActivityController<NightStandActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<NightStandActivity> screen : opened) {
            // Pausing, stopping and destroying in lifecycle order lets each screen release what it
            // holds before the next restart.
            screen.pause().stop().destroy();
        }
    }

    private NightStandActivity open() {
        // Each screen is recorded before the looper is idled, so it is destroyed in tearDown even
        // if a later step fails.
        ActivityController<NightStandActivity> screen = Robolectric.buildActivity(NightStandActivity.class).setup();
        opened.add(screen);
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    @Test
    public void clockShowsTheTimeIn24hOr12hWithAmPm() throws Exception {
        // The system 24-hour setting is written before the screen opens, since the screen picks
        // its format from it.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        NightStandActivity screen = open();
        waitFor(() -> new SimpleDateFormat("HH:mm").format(new Date()).equals(screen.currTime.getText().toString()));
        assertEquals(View.GONE, screen.ampm.getVisibility());

        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        NightStandActivity twelve = open();
        // In 12-hour mode the hour has no leading zero, and the AM/PM label shows beside the time.
        waitFor(() -> new SimpleDateFormat("h:mm").format(new Date()).equals(twelve.currTime.getText().toString()));
        assertEquals(View.VISIBLE, twelve.ampm.getVisibility());
        assertEquals(new SimpleDateFormat("a").format(new Date()), twelve.ampm.getText().toString());
    }

    @Test
    public void countdownStartsFromTheDefaultTimerAndStopsTheMixAtZero() throws Exception {
        // A 45-minute default gives 2700 seconds. The label counts whole minutes, so after the
        // first tick 2699 seconds reads as 44 minutes.
        AppPreferences.getInstance().setDefaultTimer(45);
        NightStandActivity screen = open();
        assertTrue(PlaybackService.getInstance().isPaused());
        waitFor(() -> screen.timeLeft.getText().toString().startsWith("Sounds stop in 44 minutes"));
        assertEquals(app.getString(R.string.btn_stop_now), screen.btnPlayToggleText.getText().toString());

        // Setting the counter to 2 lets it reach zero in about two ticks, instead of waiting 45
        // minutes.
        screen.remainingSeconds = 2;
        waitFor(() -> !PlaybackService.getInstance().isAnyPlaying());
        assertEquals(0, screen.remainingSeconds);
        // After the stop, the label returns to the full default timer with zero seconds.
        waitFor(() -> screen.timeLeft.getText().toString().equals("Sleep timer: 45 minutes 0 seconds "));
        assertEquals(app.getString(R.string.btn_play), screen.btnPlayToggleText.getText().toString());

        // Play again: a full countdown from the default timer.
        screen.btnPlayToggle.performClick();
        assertTrue(PlaybackService.getInstance().isPaused());
        // The restart counts down again from 45 × 60 = 2700 seconds.
        assertEquals(45 * 60, screen.remainingSeconds);
    }

    @Test
    public void playTogglePausesAndResumesTheMixAndTheCountdown() throws Exception {
        NightStandActivity screen = open();

        // The first click pauses both the mix and the countdown.
        screen.btnPlayToggle.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PlaybackService.getInstance().isAnyPlaying());
        int left = screen.remainingSeconds;
        // Over 1.5 seconds, a running countdown would have ticked at least once. An unchanged
        // value shows it is held.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(left, screen.remainingSeconds);
        // Pausing leaves the screen open.
        assertFalse(screen.isFinishing());

        screen.btnPlayToggle.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PlaybackService.getInstance().isPaused());
        // A second click resumes, and the count must fall below the value it was paused at.
        waitFor(() -> screen.remainingSeconds < left);
    }

    @Test
    public void choosingACoverSavesItToTheMix() throws Exception {
        NightStandActivity screen = open();
        long id = controller.getCurrentTimer().getId();

        // Moving the cover pager two pages ahead should store 2 as the playlist's cover position.
        screen.vpCover.setCurrentItem(screen.vpCover.getCurrentItem() + 2);

        Realm realm = Realm.getDefaultInstance();
        // The position is checked both in the stored playlist and in the controller's current
        // timer.
        waitFor(() -> Playlist.findById(realm, id).getCurrentCoverPos() == 2);
        assertEquals(2, controller.getCurrentTimer().getCurrentCoverPos());
    }

    @Test
    public void closeAndBackFinishWhenAm3AnswersTheStopSpot() throws Exception {
        NightStandActivity screen = open();
        // Closing finishes the screen and leaves nothing playing. The back button, on a second
        // screen, finishes it too.
        screen.findViewById(R.id.nsClose).performClick();
        waitFor(screen::isFinishing);
        assertFalse(PlaybackService.getInstance().isAnyPlaying());

        NightStandActivity back = open();
        back.onBackPressed();
        waitFor(back::isFinishing);
    }

    @Test
    public void burnInProtectionFadesTheControlsThenMovesTheClockAndLandscapeIsImmersive() throws Exception {
        NightStandActivity screen = open();
        assertFalse(screen.shouldShowBanner());

        // The clock advances 72 seconds in all, the same span the screen without protection is
        // given at the end. After that the header and the play button are fully faded and the
        // clock container has moved off its origin.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(0f, screen.headerContainer.getAlpha(), 0.01f);
        assertEquals(0f, screen.btnPlayToggle.getAlpha(), 0.01f);
        waitFor(() -> screen.mainContainer.getTranslationX() != 0 || screen.mainContainer.getTranslationY() != 0);

        // A touch brings the controls back.
        screen.onUserInteraction();
        ShadowLooper.idleMainLooper();
        // The alpha is checked right after the interaction, so the controls come back at once, not
        // through a delayed fade.
        assertEquals(1f, screen.headerContainer.getAlpha(), 0.01f);

        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The resources' configuration is set before the callback so that code reading it there
        // also sees landscape.
        screen.getResources().getConfiguration().setTo(landscape);
        screen.onConfigurationChanged(landscape);
        // In landscape the window must carry the fullscreen system-UI flag.
        assertTrue((screen.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // Off: the controls stay.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_burn_in_protection), false).commit();
        // commit writes the setting synchronously, so the screen opened next reads the protection
        // as off.
        NightStandActivity plain = open();
        ShadowLooper.idleMainLooper(72, TimeUnit.SECONDS);
        assertEquals(1f, plain.headerContainer.getAlpha(), 0.01f);
    }
}
