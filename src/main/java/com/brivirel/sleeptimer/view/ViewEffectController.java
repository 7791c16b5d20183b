/*
 * Runs a timed visual effect over registered views. start begins a one-minute countdown; when it
 * ends, and the setting read in start allows it, a ten-second animation fades every tracked view
 * from opaque to transparent. Only when that fade ends does a java.util.Timer begin moving each
 * paired background view to a random offset once a minute. Views are held through weak references,
 * and every view change is posted to the view itself, so timer and animator callbacks never touch
 * views directly; stop and restart undo translations, timers and fades.
 */
package com.brivirel.sleeptimer.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.view.View;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.util.SettingsPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ViewEffectController {

    /**
     * Views whose alpha is faded; trackView keeps each view in here once.
     */
    private ArrayList<WeakReference<View>> trackedViews = new ArrayList<>();
    /**
     * Maps a background view to the foreground view whose size it is compared with; WeakReference
     * keeps identity equality, so pairing the same views twice adds a second entry.
     */
    private HashMap<WeakReference<View>, WeakReference<View>> viewPairs = new HashMap<>();

    private Timer timer;
    private TimerTask timerTask;

    private CountDownTimer countDownTimer;
    private AnimatorSet animatorSet;
    private boolean animationEnabled = false;

    private Activity activity;

    /**
     * Read once at construction; decides whether the am/pm text size narrows the horizontal range
     * in updateOffsets.
     */
    boolean is24Hour = false;

    public ViewEffectController(Activity activity) {
        this.activity = activity;

        DateFormat df = new DateFormat();
        is24Hour = DateFormat.is24HourFormat(activity);
    }

    /**
     * Adds a view to be tracked for animations.
     * If the view is {@code null} it won't be added to the list of views.
     * If the same view is added multiple times, it'll be only added the first time.
     *
     * @return {@code true} if the view was added, {@code false} if it wasn't.
     */
    public boolean trackView(View view) {
        WeakReference<View> viewRef = new WeakReference<>(view);
        if (view != null && !isTracked(view)) {
            trackedViews.add(viewRef);
            return true;
        }

        return false;
    }

    private boolean isTracked(View view) {
        for (WeakReference<View> ref : trackedViews) {
            // Identity comparison against the referent; a cleared reference yields null and never
            // matches a non-null view.
            if (ref.get() == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs backgroundView with foregroundView; the size difference between them bounds
     * the random offsets applied to backgroundView.
     */
    public boolean pairViews(View backgroundView, View foregroundView) {
        WeakReference<View> bgRef = new WeakReference<>(backgroundView);
        WeakReference<View> fgRef = new WeakReference<>(foregroundView);

        viewPairs.put(bgRef, fgRef);
        return true;
    }

    private void startTimer() {
        // Cancelling first keeps a single timer alive even when the fade ends more than once.
        stopTimer();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                updateOffsets();
            }
        };
        // The first run is immediate, then every 60,000 ms on the timer's own thread, which is why
        // updateOffsets posts its changes to the views.
        timer.scheduleAtFixedRate(timerTask, 0L, 1000L * 60);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void startCountdown() {
        cancelAnimations();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // One minute in one-second ticks; the ticks do nothing and only onFinish matters.
        countDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                cancelAnimations();
                startAlphaAnimation();
            }
        };
        countDownTimer.start();
    }

    private void startAlphaAnimation() {
        // When disabled no fade runs, and since startTimer is reached only from the fade's end,
        // the offsets never move either.
        if (animationEnabled) {
            animatorSet = new AnimatorSet();

            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            alphaAnimator.setDuration(1000 * 10);

            alphaAnimator.addUpdateListener(AlphaUpdateListener.create(this));

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    startTimer();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.play(alphaAnimator);
            animatorSet.start();
        }
    }

    /**
     * The range is inclusive: min -100 and max 60 call nextInt(161), giving 0 to 160, shifted to
     * -100 to 60. Random.nextInt throws IllegalArgumentException when max is below min, which
     * happens when the spare size is smaller than the offset allows for.
     */
    int randomOffset(int min, int max) {
        Random rnd = new Random();
        return rnd.nextInt(max - min + 1) + min;
    }

    private void resetAnimations() {
        cancelAnimations();
        applyAlpha(1.0f);
        if (!animationEnabled) return;
    }

    private void cancelAnimations() {
        if (animatorSet != null) {
            // Listeners are removed first because end() would otherwise fire onAnimationEnd and
            // start the offset timer while cancelling.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    void applyAlpha(float alpha) {
        if (activity != null) {
            for (WeakReference<View> viewWr : trackedViews) {
                // Skips references whose views were collected; each live view gets its own posted
                // runnable.
                if (viewWr != null && viewWr.get() != null) {
                    viewWr.get().post(AlphaRunnable.create(viewWr, alpha));
                }
            }
        }
    }

    // Moves each paired background view to a random position within the room left around its partner.
    private void updateOffsets() {
        if (activity != null) {
            for (Map.Entry<WeakReference<View>, WeakReference<View>> entry : viewPairs.entrySet()) {
                WeakReference<View> backgroundRef = entry.getKey();
                WeakReference<View> foregroundRef = entry.getValue();

                if (backgroundRef != null && backgroundRef.get() != null && foregroundRef != null && foregroundRef.get() != null) {
                    int fw = foregroundRef.get().getWidth();
                    int fh = foregroundRef.get().getHeight();
                    int bw = backgroundRef.get().getWidth();
                    int bh = backgroundRef.get().getHeight();

                    // Spare room of the background beyond its foreground, e.g. 1080 minus 800
                    // gives 280 horizontally.
                    int dx = bw - fw;
                    int dy = bh - fh;

                    // The banner height bounds the vertical move and the am/pm text size, zero in
                    // 24-hour mode, bounds the horizontal one; with dx 280 and 40 px for the
                    // latter, x ranges from -140 to 60.
                    int offsetX = (int) activity.getResources().getDimension(R.dimen.banner_height);
                    int offsetY = is24Hour ? 0 : (int) activity.getResources().getDimension(R.dimen.ns_time_ampm_text_size);

                    backgroundRef.get().post(TranslateXRunnable.create(this, backgroundRef, dx, offsetY));
                    backgroundRef.get().post(TranslateYRunnable.create(this, backgroundRef, dy, offsetX));
                }
            }
        }
    }

    private void resetTranslations() {
        if (activity != null) {
            for (Map.Entry<WeakReference<View>, WeakReference<View>> entry : viewPairs.entrySet()) {
                WeakReference<View> backgroundRef = entry.getKey();
                WeakReference<View> foregroundRef = entry.getValue();

                if (backgroundRef != null && backgroundRef.get() != null && foregroundRef != null && foregroundRef.get() != null) {
                    backgroundRef.get().post(ResetTranslateXRunnable.create(backgroundRef));
                    backgroundRef.get().post(ResetTranslateYRunnable.create(backgroundRef));
                }
            }
        }
    }

    public void start() {
        // The setting is read only here; restart keeps whatever start last stored, and after stop
        // that is false.
        animationEnabled = SettingsPrefs.isBurnInProtectionEnabled();

        startCountdown();
    }

    public void stop() {
        animationEnabled = false;

        // Undoes translations, stops further moves, ends any fade and restores full opacity,
        // leaving nothing running.
        resetTranslations();
        stopTimer();
        cancelAnimations();
        applyAlpha(1.0f);
    }

    public void clearTranslations() {
        // Clears translations only; a running timer moves the views again on its next tick.
        resetTranslations();
    }

    public void restart() {

        // Returns to the countdown phase: the fade is ended, alpha goes back to 1, the timer stops
        // and offsets are cleared before the minute is counted again.
        cancelAnimations();
        resetAnimations();
        stopTimer();
        resetTranslations();
        startCountdown();
    }
}
