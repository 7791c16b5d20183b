/*
 * Shows event interstitials through InterstitialHelper, keyed by the policy's event name. A show
 * happens at once, or the policy waits in one pending slot until the next onResume. The pending
 * policy is saved under "scheduled_ad" and restored in the constructor, and onDestroy clears it
 * and blocks every later show or schedule.
 */
package com.brivirel.sleeptimer.ads;

import android.app.Activity;
import android.os.Bundle;

import com.brivirel.ads.advertiser.interhelper.InterstitialHelper;

/**
 * Event interstitials through InterstitialHelper: shown at once when one is ready and the config
 * allows the moment, or kept for the next resume. A scheduled moment survives recreation.
 */
public class AdLifecycleHelper implements AdEvents {

    private StopPolicy scheduled;
    private boolean destroyed;

    public AdLifecycleHelper(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("scheduled_ad")) {
            // valueOf throws when the saved name matches no constant.
            scheduled = StopPolicy.valueOf(savedInstanceState.getString("scheduled_ad"));
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        if (scheduled != null) {
            StopPolicy policy = scheduled;
            // Cleared before tryShow, so the moment is tried only once; a refused show is not
            // kept.
            scheduled = null;
            tryShow(policy);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSaveState(Bundle outState) {
        if (scheduled != null) {
            outState.putString("scheduled_ad", scheduled.name());
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        scheduled = null;
    }

    @Override
    public boolean tryShow(StopPolicy policy) {
        return !destroyed && InterstitialHelper.getInstance().showInterstitial(policy.getEventName());
    }

    @Override
    public void schedule(StopPolicy policy) {
        if (!destroyed) {
            // There is only one slot: a newer policy replaces a pending one.
            scheduled = policy;
        }
    }
}
