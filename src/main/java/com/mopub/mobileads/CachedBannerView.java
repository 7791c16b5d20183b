/*
 * Keeps the banner that is on screen alive while the next banner loads, by holding each load as a
 * pending entry until adLoaded promotes it. Responses sit in a two-slot array where slot 0 is
 * shown and slot 1 is pending. Adapters do not move in step with them: after adLoaded the shown
 * adapter stays in index 1, and it only moves to index 0 when the next load begins. Failure paths
 * invalidate the pending adapter. forceRefresh, invalidateBannerAdapter and destroy clear both
 * arrays. Impression and click tracking read the response in slot 0.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.brivirel.ads.advertiser.AdNetwork;
import com.mopub.mobileads.factories.CustomEventBannerAdapterFactory;
import com.mopub.network.AdResponse;

public class CachedBannerView extends MoPubView {

    // index 0 is the banner shown in UI, index 1 the one being loaded
    protected AdResponse[] adResponses = new AdResponse[2];
    /**
     * Index 0 is filled only while a new load is pending; otherwise the live adapter sits in index
     * 1.
     */
    private CustomEventBannerAdapter[] adapters = new CustomEventBannerAdapter[2];

    public CachedBannerView(Context context) {
        super(context);
    }

    public CachedBannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AdNetwork getAdNetwork() {
        // Needs a shown response in slot 0; the class name is cut to its simple name before
        // lookup.
        return AdNetwork.fromBannerClass(toSimpleName(adResponses[0].getCustomEventClassName()));
    }

    public AdNetwork getFutureAdNetwork() {
        // Passes null to the lookup when no load has been requested.
        return AdNetwork.fromBannerClass(adResponses[1] != null ? toSimpleName(adResponses[1].getCustomEventClassName()) : null);
    }

    @Override
    protected void loadCustomEvent(AdResponse response) {
        if (mAdViewController == null) {
            return;
        }
        if (TextUtils.isEmpty(response.getCustomEventClassName())) {
            if (Log.isLoggable("Advertiser", Log.DEBUG)) {
                Log.d("Advertiser", "CachedBannerView - Couldn't invoke custom event because the server did not specify one.");
            }
            // No adapter is created here, and slot 1 keeps its previous response.
            loadFailUrl(MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        // Stored before the adapter is created, so getAdResponse already returns the new response
        // while it loads.
        adResponses[1] = response;
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - Loading custom event adapter.");
        }
        // Trace: the first load puts A in index 1. After A's adLoaded, index 0 is null, so loading
        // B moves A to index 0 and B into index 1. If C arrives before B loads, index 0 still
        // holds A, so B is invalidated and replaced by C.
        if (adapters[0] == null) {
            // keep the current adapter while the new one is loading
            adapters[0] = adapters[1];
        } else {
            if (adapters[1] != null) {
                // drop the pending adapter that was not shown yet
                adapters[1].invalidate();
            }
        }
        adapters[1] = CustomEventBannerAdapterFactory.create(
                this,
                response.getCustomEventClassName(),
                response.getServerExtras(),
                mAdViewController.getBroadcastIdentifier(),
                mAdViewController.getAdReport()
        );
        adapters[1].loadAd();
    }

    @Override
    public AdResponse getAdResponse() {
        // return the ad response being prepared for show
        return adResponses[1];
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // no stale ad responses here. invalidate adapters
        destroyAdapters();
    }

    @Override
    public void invalidateBannerAdapter() {
        super.invalidateBannerAdapter();
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - direct call invalidateBannerAdapter");
        }
        // Responses are cleared too, so tracking calls are skipped until another banner is
        // promoted.
        destroyAdapters();
    }

    @Override
    public void destroy() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - destroy. invalidate adapters");
        }
        // Adapters are invalidated before the listener is removed and before the parent tears down
        // the view.
        destroyAdapters();
        // drop the listener to stop further callbacks
        setBannerAdListener(null);
        super.destroy();
    }

    @Override
    protected void adLoaded() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - adLoaded. switch adapters");
        }
        // remove previously shown adapter
        if (adapters[0] != null) {
            // Invalidates the banner that was on screen; the newly loaded adapter stays in index
            // 1.
            adapters[0].invalidate();
        }
        adapters[0] = null;
        // Promoted before super.adLoaded() runs, so trackNativeImpression() and registerClick()
        // track against the response now on screen.
        adResponses[0] = adResponses[1];
        super.adLoaded();
    }

    @Override
    protected boolean loadFailUrl(MoPubErrorCode errorCode) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - ad attempt failed. invalidate adapter");
        }
        // Only the pending adapter is invalidated; slot 0 is untouched, so tracking still points
        // at the banner on screen.
        if (adapters[1] != null) {
            adapters[1].invalidate();
        }
        return super.loadFailUrl(errorCode);
    }

    @Override
    protected void adFailed(MoPubErrorCode errorCode) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - adFailed. invalidate adapter");
        }
        if (adapters[1] != null) {
            adapters[1].invalidate();
        }
        super.adFailed(errorCode);
    }


    @Override
    protected void trackNativeImpression() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - Tracking impression for native adapter.");
        }

        // Nothing is tracked before the first promotion or after the arrays are cleared.
        if (mAdViewController != null && adResponses[0] != null) {
            mAdViewController.trackImpression(adResponses[0].getImpressionTrackingUrl());
        }
    }

    @Override
    protected void registerClick() {
        if (mAdViewController != null && adResponses[0] != null) {
            mAdViewController.trackClick(adResponses[0].getClickTrackingUrl(), adResponses[0].getCustomEventClassName());
            // adClicked fires only when a click was actually tracked.
            adClicked();
        }
    }

    private String toSimpleName(String className) {
        // For "a.b.BannerX" lastIndexOf gives 3, so the result is "BannerX"; with no dot, -1 + 1 =
        // 0 returns the whole name.
        return className.substring(className.lastIndexOf(".") + 1);
    }

    private void destroyAdapters() {
        // Each adapter is invalidated before its slot is nulled, and both response slots are
        // cleared afterwards.
        for (int i = 0; i < adapters.length; i++) {
            if (adapters[i] != null) {
                adapters[i].invalidate();
                adapters[i] = null;
            }
        }
        for (int i = 0; i < adResponses.length; i++) {
            adResponses[i] = null;
        }
    }
}
