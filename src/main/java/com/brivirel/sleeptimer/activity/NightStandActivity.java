/*
 * Runs a full-screen bedside clock for the current sleep timer. It shows the time, a countdown,
 * the playlist title and a looping pager of covers, and it starts or pauses the shared
 * PlaybackService. onCreate binds the views, restores the saved cover, loads the default timer
 * length into remainingSeconds and registers with SleepTimerController and PlaybackService, and
 * onDestroy undoes each of these. onResume starts a once-per-second Timer whose task moves to the
 * UI thread to count remainingSeconds down and redraw the clock, and onPause cancels it. The
 * paused flag, playState and the service's isPaused() result decide whether controls redraw and
 * whether resuming starts playback again.
 */
package com.brivirel.sleeptimer.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.am3.Am3Facade;
import com.brivirel.am3.EventListenerAdapter;
import com.brivirel.am3.model.SpotType;
import com.brivirel.ads.advertiser.amvsinter.InterstitialManager;
import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.ads.StopPolicy;
import com.brivirel.sleeptimer.adapter.CoverPagerAdapter;
import com.brivirel.sleeptimer.analytics.Analytics;
import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.manager.AudioMixer;
import com.brivirel.sleeptimer.manager.PlaybackService;
import com.brivirel.sleeptimer.manager.SleepTimerController;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.SoundNameFormatter;
import com.brivirel.sleeptimer.view.ViewEffectController;

import timber.log.Timber;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class NightStandActivity extends AdActivity implements SleepTimerController.Listener, AudioMixer.PlayerListener {

    /**
     * Only togglePlayback changes this state; onResume starts playback again while it is PLAYING,
     * which is also the initial value.
     */
    enum PlaybackState {
        STOPPED,
        PLAYING
    }

    @Bind(R.id.btnPlayToggle)
    LinearLayout btnPlayToggle;

    @Bind(R.id.btnPlayToggleIco)
    ImageView btnPlayToggleIco;

    @Bind(R.id.btnPlayToggleText)
    TextView btnPlayToggleText;

    @Bind(R.id.currTime)
    TextView currTime;

    @Bind(R.id.ampm)
    TextView ampm;

    @Bind(R.id.timeLeft)
    TextView timeLeft;

    @Bind(R.id.headerContainer)
    RelativeLayout headerContainer;

    @Bind(R.id.mainContainer)
    LinearLayout mainContainer;

    @Bind(R.id.vpCover)
    ViewPager vpCover;

    CoverPagerAdapter coverAdapter;

    @Bind(R.id.trackTitle)
    TextView trackTitle;

    @Bind(R.id.icPlay)
    ImageView icPlay;

    Realm realm;

    /**
     * Timer length in minutes, read once from the default-timer preference in onCreate and used to
     * refill remainingSeconds.
     */
    private int sleepMinutes = 0;
    /**
     * Countdown in seconds; startPlayback does nothing while it is zero, and the progress task
     * lowers it by one per tick down to zero, never below.
     */
    int remainingSeconds = 0;

    /**
     * Holds PlaybackService.isPaused() as it was at the last onPause; onTimerLoaded starts
     * playback only when it is true.
     */
    private boolean wasPlayingOnPause = true;
    private ViewEffectController viewHelper;
    /**
     * True outside the resumed window; updatePlayControls returns early while it is set.
     */
    boolean paused = true;

    private PlaybackState playState = PlaybackState.PLAYING;

    private Timer progressTimer;
    private TimerTask progressTask;
    private CountDownTimer autoHideTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_stand);

        realm = Realm.getDefaultInstance();

        ButterKnife.bind(this);

        viewHelper = new ViewEffectController(this);
        viewHelper.trackView(headerContainer);
        viewHelper.trackView(vpCover);
        viewHelper.trackView(btnPlayToggle);
        viewHelper.trackView(timeLeft);
        viewHelper.pairViews(mainContainer, currTime);

        coverAdapter = new CoverPagerAdapter(this);
        vpCover.setAdapter(coverAdapter);

        // The pager loops, so the saved cover position is offset into its middle
        final int position = SleepTimerController.getInstance().getCurrentTimer().getCurrentCoverPos() + coverAdapter.getCount() / 2;
        Timber.d("SPOS_LOG RESTORE: " + coverAdapter.getRealPosition(position));
        vpCover.setCurrentItem(position);

        vpCover.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Store the selected cover on the current timer and in its persisted copy
                realm.executeTransactionAsync(transactionRealm -> {
                    SleepTimerController.getInstance().getCurrentTimer().setCurrentCoverPos(coverAdapter.getRealPosition(position));
                    // Both the in-memory timer and its stored copy are changed inside the
                    // asynchronous transaction; the stored copy is found by the current timer's
                    // id, and when none exists only the in-memory value changes.
                    Playlist timer = Playlist.findById(transactionRealm, SleepTimerController.getInstance().getCurrentTimer().getId());
                    if (timer != null) {
                        timer.setCurrentCoverPos(coverAdapter.getRealPosition(position));
                        Timber.d("SPOS_LOG SAVE: " + coverAdapter.getRealPosition(position));
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each creation restarts the countdown from the full default length, so a 30-minute
        // default gives 1800 seconds.
        sleepMinutes = AppPreferences.getInstance().getDefaultTimer();
        remainingSeconds = sleepMinutes * 60;

        // Both registrations are removed again in onDestroy.
        SleepTimerController.getInstance().addListener(this);
        PlaybackService.getInstance().addListener(this);

        updateSystemUiVisibility();

        // Playback is paused here; because playState starts as PLAYING, onResume starts it again
        // when remainingSeconds is non-zero.
        stopPlayback();
        Analytics.logNightStandOpened();
    }

    @Override
    public void onBackPressed() {
        // Playback stops before either branch. When an interstitial is ready and its auction has
        // not completed, the inherited back handling runs; otherwise closing is left to the
        // callbacks of stopPlayerAndClose(true).
        stopPlayback();

        if (InterstitialManager.getInstance().isReady() && !InterstitialManager.getInstance().isAuctionCompleted()) {
            super.onBackPressed();
        } else {
            stopPlayerAndClose(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateSystemUiVisibility();
        // This also reapplies the clock text sizes from dimension resources, which resolve against
        // the new configuration.
        updatePlayControls();
        startAutoHideTimer();

        // Translations are cleared at once, but the helper starts again only 300 ms later, through
        // a Handler on the main looper.
        viewHelper.clearTranslations();
        new Handler().postDelayed(() -> viewHelper.start(), 300);

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch, key or trackball event delivered to the activity restarts the view effects.
        viewHelper.restart();
    }

    private void updateSystemUiVisibility() {
        int orientation = getResources().getConfiguration().orientation;
        View decorView = getWindow().getDecorView();

        // Landscape hides the status and navigation bars in sticky immersive mode; any other
        // orientation clears all flags by setting 0.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int uiOptions =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            decorView.setSystemUiVisibility(0);
        }
    }

    @Override
    protected void onDestroy() {

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        SleepTimerController.getInstance().removeListener(this);
        PlaybackService.getInstance().removeListener(this);

        setPlaybackActive(false);
        // Unbinding nulls every view field, which is why the update methods check their views for
        // null.
        ButterKnife.unbind(this);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SleepTimerController.getInstance().load();
        loadBanner();
    }

    @Override
    public void onResume() {
        super.onResume();

        viewHelper.start();
        // This must be cleared before updatePlayControls below, which otherwise returns without
        // drawing.
        paused = false;
        startProgressTimer();

        if (playState == PlaybackState.PLAYING) {
            startPlayback();
        }

        updatePlayControls();
        refreshCovers();

        trackTitle.setSelected(true);

        startAutoHideTimer();

    }

    @Override
    protected void onPause() {
        viewHelper.stop();
        cancelAutoHideTimer();

        paused = true;
        // The service flag is read before stopPlayback below pauses the service.
        wasPlayingOnPause = PlaybackService.getInstance().isPaused();
        stopProgressTimer();
        stopPlayback();
        super.onPause();
    }

    private void togglePlayback() {
        // The branch follows PlaybackService.isPaused(). When it returns false, the countdown is
        // refilled if it has run out and playback starts. When it returns true, playback stops,
        // playState becomes STOPPED and stopPlayerAndClose(false) runs, whose skipped-spot
        // callback only schedules the close ad.
        if (!PlaybackService.getInstance().isPaused()) {
            if (remainingSeconds == 0)
                remainingSeconds = sleepMinutes * 60;
            startPlayback();
            playState = PlaybackState.PLAYING;
        } else {
            stopPlayback();
            playState = PlaybackState.STOPPED;
            stopPlayerAndClose(false);
        }

        updatePlayControls();
    }

    private void startPlayback() {
        // With zero seconds left nothing starts, and the inherited setPlaybackActive and
        // onPlaybackStarted hooks are not called.
        if (remainingSeconds != 0) {
            PlaybackService.getInstance().start();
            setPlaybackActive(true);
            onPlaybackStarted();
        }
    }

    final void stopPlayback() {
        // The inherited hook runs before the service is paused.
        onPlaybackStopped();
        PlaybackService.getInstance().pause();
    }

    final void updateTimeViews() {
        // Returns without drawing when any of the three views is null, as they are after onDestroy
        // unbinds them.
        if (currTime == null || ampm == null || timeLeft == null)
            return;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        android.text.format.DateFormat df = new android.text.format.DateFormat();
        boolean is24HourFormat = df.is24HourFormat(this);

        StringBuilder buff = new StringBuilder();
        // A 24-hour clock pads the hour to two digits and hides the AM/PM label. A 12-hour clock
        // shows Calendar.HOUR unpadded and turns 0 into 12, so 00:07 reads 12:07 and 14:05 reads
        // 2:05, each next to the locale's marker.
        if (is24HourFormat) {
            buff.append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY)));

            ampm.setVisibility(View.GONE);
            ampm.setText("");

        } else {
            int hour = c.get(Calendar.HOUR);
            buff.append(String.format("%01d", hour == 0 ? 12 : hour));

            ampm.setVisibility(View.VISIBLE);
            ampm.setText(android.text.format.DateFormat.format("a", c));
        }

        buff.append(":").append(String.format("%02d", c.get(Calendar.MINUTE)));

        currTime.setText(buff.toString());

        // While time remains the label shows the countdown; at zero it shows the full default
        // length instead.
        if (remainingSeconds > 0) {
            timeLeft.setText(getString(R.string.ns_timer_will_stop, formatDuration(remainingSeconds)));
        } else {
            timeLeft.setText(getString(R.string.ns_timer_initial, formatDuration(sleepMinutes * 60)));
        }
    }

    private String formatDuration(int seconds) {
        // Splits the seconds into parts, so 3725 gives 1 hour, 2 minutes and 5 seconds.
        int hours = seconds / 3600;
        int remainder = seconds - hours * 3600;
        int mins = remainder / 60;
        int secs = remainder - mins * 60;

        StringBuilder sb = new StringBuilder();

        if (hours > 0)
            sb.append(getResources().getQuantityString(R.plurals.plurals_hour, hours, hours)).append(" ");

        // Minutes appear whenever hours do, even at zero, so 3605 prints a zero-minute part.
        // Seconds always appear, and every part, the last included, is followed by a space.
        if (mins > 0 || hours > 0)
            sb.append(getResources().getQuantityString(R.plurals.plurals_minute, mins, mins)).append(" ");

        sb.append(getResources().getQuantityString(R.plurals.plurals_second, secs, secs)).append(" ");

        return sb.toString();
    }

    private void updatePlayControls() {
        if (paused)
            return;

        if (icPlay == null || btnPlayToggleText == null || btnPlayToggleIco == null || trackTitle == null)
            return;

        // When the service reports paused, the play icon is shown and the button offers stop-now;
        // otherwise the icon is hidden and the button offers play.
        if (PlaybackService.getInstance().isPaused()) {
            icPlay.setVisibility(View.VISIBLE);
            btnPlayToggleText.setText(R.string.btn_stop_now);
            btnPlayToggleIco.setImageResource(R.drawable.icn_stop);
        } else {
            icPlay.setVisibility(View.INVISIBLE);
            btnPlayToggleText.setText(R.string.btn_play);
            btnPlayToggleIco.setImageResource(R.drawable.icn_play);
        }

        if (SleepTimerController.getInstance().getCurrentTimer() != null) {
            Playlist timer = SleepTimerController.getInstance().getCurrentTimer();

            String title = timer.getName();
            // A timer whose name is null or empty is titled with its joined sound names.
            if (title == null || title.isEmpty())
                title = SoundNameFormatter.joinSoundNames(timer);

            trackTitle.setText(title);
        }

        if (currTime != null && ampm != null) {
            currTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ns_time_text_size));
            ampm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ns_time_ampm_text_size));
        }

        updateTimeViews();
    }

    final void refreshCovers() {
        coverAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.nsClose)
    public void onCloseClick() {
        onBackPressed();
    }

    @OnClick(R.id.btnPlayToggle)
    public void onToggleClick() {
        togglePlayback();
    }

    public void startProgressTimer() {
        // Cancelling first means repeated calls still leave only one timer running.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Counts the sleep timer down once per second and refreshes the clock
                runOnUiThread(() -> {
                    if (PlaybackService.getInstance().isPaused()) {
                        // The countdown moves only while PlaybackService.isPaused() is true, so
                        // from 2 it goes to 1, then 0, and every tick at 0 calls stopPlayback
                        // again.
                        if (remainingSeconds >= 1) {
                            remainingSeconds--;
                        }
                        if (remainingSeconds == 0) {
                            stopPlayback();
                        }
                    }
                    updateTimeViews();
                });
            }
        };

        // The first tick runs at once and then every 1000 ms on the Timer's own thread, which is
        // why the task's body is posted to the UI thread.
        progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
    }

    public void stopProgressTimer() {
        if (progressTimer != null) {
            // Cancelling the Timer discards its scheduled runs; the task is cancelled too, and
            // both references are dropped so that startProgressTimer begins afresh.
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    public void onTimerLoaded(Playlist timer) {
        // wasPlayingOnPause is true until the first onPause, so a load before then starts
        // playback.
        if (wasPlayingOnPause) {
            startPlayback();
        }
    }

    @Override
    public void onNoTimer() {

    }

    @Override
    public void onTimerStateChanged(Playlist timer) {

    }

    @Override
    public void onItemAdded(Playlist timer, long timeMillis) {

    }

    @Override
    public void onItemRemoved(Playlist timer, long timeMillis, int playState) {

    }

    @Override
    public void onMixerStateChanged(boolean paused) {
        // The paused argument is ignored; the controls redraw from the service's own state.
        updatePlayControls();
        refreshCovers();
    }

    @Override
    public void onPlayerStateChanged(String alias, boolean isPlaying) {

    }

    @Override
    public boolean shouldShowBanner() {
        return false;
    }

    private void stopPlayerAndClose(final boolean close) {
        // The custom event's callbacks decide the outcome. With close true, a skipped spot tries
        // to show the ON_PLAYER_CLOSE ad and finishes only if none is shown, and a closed message
        // finishes. With close false, a skipped spot schedules that ad and the activity stays
        // open.
        Am3Facade.trackCustomEvent("RRSleepStop", new EventListenerAdapter() {

            @Override
            public void onSpotSkipped(SpotType spotType, String spotName) {
                super.onSpotSkipped(spotType, spotName);

                if (close) {
                    if (!getAdEvents().tryShow(StopPolicy.ON_PLAYER_CLOSE))
                        finish();
                } else {
                    getAdEvents().schedule(StopPolicy.ON_PLAYER_CLOSE);
                }
            }

            @Override
            public void onMessageClosed(SpotType spotType, String spotName) {
                super.onMessageClosed(spotType, spotName);

                if (close)
                    finish();
            }
        });
    }

    private void startAutoHideTimer() {
        cancelAutoHideTimer();

        // Counts 30 seconds with empty per-second ticks, then logs an idle event with the current
        // orientation. onResume and configuration changes restart it and onPause cancels it, but
        // user interaction does not reset it.
        autoHideTimer = new CountDownTimer(30 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                int orientation = getResources().getConfiguration().orientation;
                Analytics.logNightStandIdle(orientation);
            }
        };
        autoHideTimer.start();
    }

    private void cancelAutoHideTimer() {
        if(autoHideTimer != null) {
            autoHideTimer.cancel();
            autoHideTimer = null;
        }
    }
}
