/*
 * Connects an interstitial from the imported lsmsdk slot class to MoPub's custom-event
 * interstitial contract. loadInterstitial stores the MoPub listener, checks the context and the
 * "slotId" server extra, and reports ADAPTER_CONFIGURATION_ERROR if either is missing; otherwise
 * it builds the slot object once per adapter and attaches a fresh inner listener before its final
 * call. The inner listener's callbacks only log, except four interstitial ones that forward
 * loaded, failed, dismissed and clicked to the stored MoPub listener. showInterstitial reports
 * shown by itself, and onInvalidate detaches the inner listener. A successful loadInterstitial
 * must come first, because it sets both fields the other methods read.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.lifestreet.android.lsmsdk.ae;
import com.lifestreet.android.lsmsdk.ai;
import com.lifestreet.android.lsmsdk.p;
import com.lifestreet.android.lsmsdk.w;
import com.lifestreet.android.lsmsdk.z;

import java.util.Map;

@Keep
public class LSMopubInterstitialAdapter extends CustomEventInterstitial {
    /**
     * Every log call is gated by Log.isLoggable on this tag. At Android's default INFO level, the
     * ERROR messages print but the DEBUG ones stay silent unless the tag's level is lowered.
     */
    private static final String LOG_TAG = "MoPub";
    private static final String LOG_PREFIX = "LifeStreet Interstitial - ";

    /**
     * Created by the first loadInterstitial and reused by later loads on the same adapter.
     * showInterstitial uses it without a null check, so a successful load must precede show.
     */
    private z mSlotInterstitial;
    /**
     * Assigned at the start of every load, before validation, so both early failure returns can
     * report through it. The inner listener reads it at callback time and null-checks it.
     */
    private CustomEventInterstitialListener mCustomEventInterstitialListener;

    private static final String SLOT_ID = "slotId";

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before any check, because the failure branches below report through this field
        // rather than through the parameter.
        mCustomEventInterstitialListener = customEventInterstitialListener;

        if (context == null) {
            if (Log.isLoggable(LOG_TAG, Log.ERROR)) {
                Log.e(LOG_TAG, LOG_PREFIX + "context should not be null! fail on adapter configuration");
            }
            mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // A null map and a map without the key are both treated as a configuration error, the same
        // outcome as a null context.
        if (serverExtras == null || !serverExtras.containsKey(SLOT_ID)) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "ad failed to load! can't read slot id");
            }
            mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        String slotId = serverExtras.get(SLOT_ID);

        // Only the first load builds and configures the object, so the slot id and flag are fixed
        // then. For example, a later load with slotId "B" after "A" still runs against "A".
        if (mSlotInterstitial == null) {
            mSlotInterstitial = new z(context);
            mSlotInterstitial.a(slotId);
            mSlotInterstitial.a(true);
        }
        // Attached on every load, outside the creation branch, because onInvalidate sets the
        // listener to null and a reused object would otherwise have none. This happens before the
        // call on the next line.
        mSlotInterstitial.a(new LifeStreetAdListener());
        mSlotInterstitial.b();

    }

    @Override
    protected void showInterstitial() {
        // Shown is reported here synchronously, right after c(), and only when d() returns true;
        // otherwise nothing is reported to MoPub.
        if (mSlotInterstitial.d()) {
            mSlotInterstitial.c();
            mCustomEventInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    protected void onInvalidate() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, LOG_PREFIX + "onInvalidate");
        }
        // Any exception during teardown is logged at ERROR and swallowed, so invalidation never
        // throws back into the caller.
        try {
            if (mSlotInterstitial != null) {
                // The cast selects the a(ae) overload. A bare null would match both a(String) and
                // a(ae), which is a compile-time ambiguity.
                mSlotInterstitial.a((ae) null);
                mSlotInterstitial.a();
            }
        } catch (Exception e) {
            if (Log.isLoggable(LOG_TAG, Log.ERROR)) {
                Log.e(LOG_TAG, LOG_PREFIX + "Failed to clean custom banner with error", e);
            }
        }
    }

    /**
     * A non-static inner class, so each instance reads the outer adapter's current MoPub listener
     * when a callback arrives. The banner-style and slot-view callbacks only log.
     */
    private class LifeStreetAdListener implements ae {

        @Override
        public void onReceiveAd(p<?> adBase, View view) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onReceiveAd");
            }
        }

        @Override
        public void onFailedToReceiveAd(p<?> adBase, View view) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onFailedToReceiveAd");
            }
        }

        @Override
        public void onPresentScreen(p<?> adBase, View view) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onPresentScreen");
            }
        }

        @Override
        public void onDismissScreen(p<?> adBase, View view) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onDismissScreen");
            }
        }

        @Override
        public void onLeaveApplication(p<?> adBase, View view) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onLeaveApplication");
            }
        }

        @Override
        public void onClick(p<?> adBase, View view) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onClick");
            }
        }

        @Override
        public void onClose(p<?> adBase, View view) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onClose");
            }
        }

        @Override
        public void onDestroyCustomEventBannerAdapter(p<?> adBase, String customADId) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onDestroyCustomEventBannerAdapter");
            }
        }

        @Override
        public void onFailedToLoadSlotView(ai slotView) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onFailedToLoadSlotView");
            }
        }

        /**
         * The load result reaches MoPub only through this callback; loadInterstitial itself never
         * reports success.
         */
        @Override
        public void onReceiveInterstitialAd(w<?> interstitialAd, Object customEventInterstitialId) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onReceiveInterstitialAd");
            }

            if (mCustomEventInterstitialListener != null) {
                mCustomEventInterstitialListener.onInterstitialLoaded();
            }
        }

        /**
         * Every failure maps to UNSPECIFIED, because no reason is passed in the parameters.
         */
        @Override
        public void onFailedToReceiveInterstitialAd(w<?> interstitialAd, Object customEventInterstitialId) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onFailedToReceiveInterstitialAd");
            }
            if (mCustomEventInterstitialListener != null) {
                mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }

        /**
         * Not forwarded: showInterstitial already reports shown, so forwarding here would report
         * it twice.
         */
        @Override
        public void onPresentInterstitialScreen(w<?> interstitialAd, Object customEventInterstitialId) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onPresentInterstitialScreen");
            }
        }

        @Override
        public void onDismissInterstitialScreen(w<?> interstitialAd, Object customEventInterstitialId) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onDismissInterstitialScreen");
            }
            if (mCustomEventInterstitialListener != null) {
                mCustomEventInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onLeaveApplicationInterstitial(w<?> interstitialAd, Object customEventInterstitialId) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onLeaveApplicationInterstitial");
            }
        }

        /**
         * Forwarded on every click, with no de-duplication, unlike onDismiss-style events that
         * happen once.
         */
        @Override
        public void onClickInterstitialAd(w<?> interstitialAd, Object customEventInterstitialId) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onClickInterstitialAd");
            }
            if (mCustomEventInterstitialListener != null) {
                mCustomEventInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onDestroyCustomEventInterstitialAdapter(w<?> interstitialAd, String customADId) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onDestroyCustomEventInterstitialAdapter");
            }
        }
    }
}
