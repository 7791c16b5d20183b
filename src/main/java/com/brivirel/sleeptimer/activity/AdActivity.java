/*
 * Base screen that ties ad handling to the activity lifecycle. onCreate builds an
 * AdLifecycleHelper and an AdBanner, setContentView triggers the banner check, and each lifecycle
 * callback forwards to them. While started, the activity is registered on the default EventBus, so
 * an AdDisabledEvent can disable the banner and tear down the helper when isPremium() is false.
 */
package com.brivirel.sleeptimer.activity;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.brivirel.ads.advertiser.core.AdvertiserManager;
import com.brivirel.sleeptimer.ads.AdBanner;
import com.brivirel.sleeptimer.ads.AdEvents;
import com.brivirel.sleeptimer.ads.AdLifecycleHelper;
import com.brivirel.sleeptimer.ads.AdManager;
import com.brivirel.sleeptimer.holders.AdDisabledEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdActivity extends BaseActivity {

    /**
     * Built in onCreate, and the lifecycle methods below use it without a null check, so they rely
     * on onCreate having run.
     */
    private AdEvents adEvents;
    private AdBanner adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepare ads
        adEvents = new AdLifecycleHelper(this, savedInstanceState);
        // Created before any subclass calls setContentView, so loadBanner finds a non-null banner.
        // The flag passed is the same isAdsAllowed() && isPremium() pair that loadBanner checks.
        adBanner = new AdBanner(this, isAdsAllowed() && isPremium());
    }

    protected boolean isAdsAllowed(){
        return AdvertiserManager.getInstance(this).isBannerAdsEnabled();
    }

    protected boolean isPremium() {
        return AdManager.getInstance().isPremium();
    }

    protected void hideAd() {
        if (adBanner != null)
            adBanner.hide();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits onAdDisabled to the started window.
        EventBus.getDefault().register(this);
        adEvents.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        adEvents.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout set through this overload tries to show the banner straight away, so
        // subclasses need not call loadBanner themselves.
        loadBanner();
    }

    /**
     * Shows the banner when ads are allowed and the screen wants one.
     */
    protected void loadBanner() {
        if (isAdsAllowed() && isPremium() && shouldShowBanner())
            adBanner.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        adEvents.onResume();
        adBanner.resume();
        // Only the MainActivity subclass resumes the shared AdManager ads on each resume.
        if (this instanceof MainActivity)
            AdManager.getInstance().resumeAds();
    }

    @Override
    protected void onPause() {
        adEvents.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        adEvents.onSaveState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onAdDisabled(AdDisabledEvent event) {
        // Delivered on the main thread, and both steps are skipped while isPremium() is true.
        if (!isPremium()) {
            adEvents.onDestroy();
            adBanner.disable();
        }
    }

    public AdEvents getAdEvents() {
        return adEvents;
    }
}
