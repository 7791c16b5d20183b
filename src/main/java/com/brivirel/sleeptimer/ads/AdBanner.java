/*
 * Manages one banner view for an activity. show creates the view on first use, adds it at the
 * bottom of the content frame and loads an ad; hide, resume and destroy act only when the view
 * exists. disable clears the enabled flag and destroys the view, so every later show returns at
 * once.
 */
package com.brivirel.sleeptimer.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.mopub.mobileads.OptimizedBannerView;

/**
 * The banner of a screen: one OptimizedBannerView at the bottom of the activity's content. A
 * banner that is not enabled, or has been disabled, shows nothing and ignores every call.
 */
public class AdBanner {

    private final Activity activity;
    private boolean enabled;
    private OptimizedBannerView bannerView;

    public AdBanner(Activity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    /**
     * Adds the banner under the content set so far and starts loading it; a second call only
     * makes it visible again.
     */
    public void show() {
        if (!enabled) {
            return;
        }
        if (bannerView == null) {
            // Created only on the first show, so the activity's content must already be set when
            // show is called.
            bannerView = new OptimizedBannerView(activity, null);
            // Full width, with its height from the banner_height dimension, pinned to the bottom
            // of the content frame.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDimensionPixelSize(R.dimen.banner_height), Gravity.BOTTOM);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bannerView, params);
            bannerView.loadAd();
        }
        bannerView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshing goes on when the screen comes back.
     */
    public void resume() {
        if (bannerView != null) {
            bannerView.pauseRefreshing(false);
        }
    }

    public void destroy() {
        if (bannerView != null) {
            // The view is destroyed, then removed from its parent; clearing the field lets a later
            // show build a new one while the banner is still enabled.
            bannerView.destroy();
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerView = null;
        }
    }

    /**
     * Ads were switched off: the banner goes and does not come back.
     */
    public void disable() {
        // The flag is cleared first, so any later show returns at once.
        enabled = false;
        destroy();
    }
}
