/*
 * Stand-in for the maker's fork of MoPub's banner view (com.mopub.mobileads), an ad network SDK
 * that is not rebuilt here: only the members the app's banner classes use, under MoPub's own
 * names where it has them. A banner never fills: every load is answered on the main looper with
 * the network's no-fill through adFailed; nothing is fetched or shown.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mopub.network.AdResponse;

public class MoPubView extends FrameLayout {

    /**
     * Two callbacks only, while MoPub's listener also declares clicked, expanded and collapsed.
     */
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
    }

    protected AdViewController mAdViewController;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdViewController = new AdViewController(this);
    }

    public void loadAd() {
        mAdViewController.loadAd();
    }

    public void forceRefresh() {
        mAdViewController.loadAd();
    }

    public void invalidateBannerAdapter() {
    }

    public void destroy() {
        mAdViewController.cleanup();
        removeAllViews();
    }

    public AdResponse getAdResponse() {
        return mAdViewController.getAdResponse();
    }

    public AdViewController getAdViewController() {
        return mAdViewController;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        mAdViewController.setAutorefreshEnabled(enabled);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    /**
     * The server answered with a mediated network to load.
     */
    protected void loadCustomEvent(AdResponse response) {
    }

    /**
     * A custom event is ready; it is told its class name.
     */
    protected void adReady(String customEventClassName) {
    }

    protected void adLoaded() {
        if (bannerAdListener != null) {
            bannerAdListener.onBannerLoaded(this);
        }
    }

    /**
     * Tries the next network of the waterfall; there is none.
     */
    protected boolean loadFailUrl(MoPubErrorCode errorCode) {
        adFailed(errorCode);
        return false;
    }

    protected void adFailed(MoPubErrorCode errorCode) {
        if (bannerAdListener != null) {
            bannerAdListener.onBannerFailed(this, errorCode);
        }
    }

    protected void trackNativeImpression() {
    }

    protected void registerClick() {
    }

    /**
     * Does nothing, while MoPub's tells the listener that the banner was clicked.
     */
    protected void adClicked() {
    }
}
