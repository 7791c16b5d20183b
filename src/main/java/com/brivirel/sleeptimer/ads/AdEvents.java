/*
 * Contract for a screen's event interstitials. The screen forwards its lifecycle calls, including
 * onSaveState, and asks for an ad at a StopPolicy moment, either now through tryShow or at the
 * next resume through schedule.
 */
package com.brivirel.sleeptimer.ads;

import android.os.Bundle;

/**
 * The event interstitials of a screen, driven by its lifecycle.
 */
public interface AdEvents {

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onSaveState(Bundle outState);

    void onDestroy();

    /**
     * @return true when an interstitial is shown now for the moment
     */
    boolean tryShow(StopPolicy policy);

    /**
     * Shows an interstitial for the moment when the screen next resumes.
     */
    void schedule(StopPolicy policy);
}
