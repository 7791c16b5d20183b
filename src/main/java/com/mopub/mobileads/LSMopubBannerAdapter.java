/*
 * Adapts a LifeStreet slot view to MoPub's custom banner contract. loadBanner rejects a null
 * context or missing slotId, creates the slot view once, and attaches a listener that turns its
 * callbacks into banner loaded, clicked or failed events before invoking the view. onInvalidate
 * detaches the listener, cleans up the view and removes it from its parent.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lifestreet.android.lsmsdk.ae;
import com.lifestreet.android.lsmsdk.ai;
import com.lifestreet.android.lsmsdk.p;
import com.lifestreet.android.lsmsdk.w;
import com.mopub.common.util.Views;

import java.util.Map;

public class LSMopubBannerAdapter extends CustomEventBanner {

    /**
     * Saved first so every failure path below can report through it.
     */
    private CustomEventBannerListener listener;
    private ai adView;

    @Override
    protected void loadBanner(Context appContext, CustomEventBannerListener adBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        listener = adBannerListener;

        if (appContext == null) {
            // Fails before any view is created.
            listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        if (hasSlotId(serverExtras)) {
            String slotId =  serverExtras.get("slotId");

            // The view is built once and reused; its slot tag is set only at creation, so a
            // different slotId on a later load is not applied.
            if (adView == null) {
                adView = new ai(appContext);
                adView.setSlotTag(slotId);
            }
            // A fresh listener is attached on every load, replacing the one from the previous
            // request.
            setupListener();
            adView.b();
        } else {
            listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            // The failure is reported to MoPub before the log line.
            Log.d("MoPub", "LS banner ad failed to load." + MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

    }

    private void setupListener() {
        if (adView != null) {
            // Only three events are forwarded: a received ad reports the slot view as the loaded
            // banner, a click reports a click, and a failed receive reports UNSPECIFIED. All other
            // callbacks, including every interstitial one, are ignored.
            adView.setListener(new ae() {
                public void onReceiveAd(p<?> slotView, View view) {
                    listener.onBannerLoaded(adView);
                }

                public void onPresentScreen(p<?> slotView, View view) {}
                public void onDismissScreen(p<?> slotView, View view) {}
                public void onLeaveApplication(p<?> slotView, View view) {}
                public void onClick(p<?> slotView, View view) { listener.onBannerClicked(); }
                public void onClose(p<?> slotView, View view) {}
                @Override public void onFailedToReceiveAd(p<?> slotView, View view) { listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED); }
                @Override public void onFailedToLoadSlotView(ai slotView) {}
                public void onDestroyCustomEventBannerAdapter(p<?> slotView, String errorMessage) {}
                public void onReceiveInterstitialAd(w<?> interstitialAdSlotView, Object view) {}
                public void onPresentInterstitialScreen(w<?> interstitialAdSlotView, Object view) {}
                public void onDismissInterstitialScreen(w<?> interstitialAdSlotView, Object view) {}
                public void onLeaveApplicationInterstitial(w<?> interstitialAdSlotView, Object view) {}
                public void onClickInterstitialAd(w<?> interstitialAdSlotView, Object view) {}
                @Override public void onFailedToReceiveInterstitialAd(w<?> interstitialAdSlotView, Object view) {}
                public void onDestroyCustomEventInterstitialAdapter(w<?> interstitialAdSlotView, String errorMessage) {}
            });
        }
    }

    @Override
    protected void onInvalidate() {
        // release the slot view and detach it from its parent
        Log.d("LSMopubBannerAdapter", "LS CustomEventBanner: onInvalidate");
        // Cleanup errors are caught and logged so invalidation never throws.
        try {
            if (adView != null) {
                adView.setListener(null);
                adView.a();
            }
        } catch (Exception e) {
            Log.d("LSMopubBannerAdapter", "LS CustomeEventBanner: Failed to clean custom banner with error,  " + e.toString());
        }
        // Runs outside the try, so the view is detached from its parent even when cleanup failed.
        Views.removeFromParent(adView);
    }

    private boolean hasSlotId(Map<String, String> serverExtras) {
        // Checks only that the key is present; a present key mapped to null still passes.
        return serverExtras.containsKey("slotId");
    }
}
