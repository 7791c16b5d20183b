/*
 * Connects a myTarget native ad to MoPub's custom-event pipeline. loadNativeAd reads an integer
 * slot from the server extras, wraps a new myTarget NativeAd in MyTargetStaticNativeAd and starts
 * the load. The wrapper is the NativeAd's listener: onLoad copies the banner fields into MoPub
 * assets, pre-caches the main and icon images, and only then reports success, while onNoAd reports
 * NETWORK_NO_FILL. Once MoPub renders the ad, prepare ties the view to myTarget, the impression
 * tracker and the click handler. Impressions and clicks are then reported to both MoPub and
 * myTarget. setNativeAd must run before load, prepare or handleClick, because they dereference
 * nativeAd.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.brivirel.ads.advertiser.AdNetwork;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyTargetMopubEventNative extends CustomEventNative {
    @Override
    protected void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.d("MyTarget Native", "Reached native adapter");
        // If "slotId" is missing or not numeric, parseInt throws NumberFormatException, and it
        // propagates out of loadNativeAd.
        int placementId = Integer.parseInt(serverExtras.get("slotId"));

        Log.d("MyTarget Native", "Server Extras: Account ID:" + placementId);

        MyTargetStaticNativeAd staticNativeAd = new MyTargetStaticNativeAd(context,
                new ImpressionTracker(context),
                new NativeClickHandler(context), customEventNativeListener);

        // setNativeAd registers the wrapper as the ad's listener before load(), so onLoad or
        // onNoAd reach it.
        staticNativeAd.setNativeAd(new NativeAd(placementId, context));

        staticNativeAd.load();
    }

    static class MyTargetStaticNativeAd extends StaticNativeAd implements NativeAd.NativeAdListener {
        private final Context applicationContext;
        private final ImpressionTracker impressionTracker;
        private final NativeClickHandler clickHandler;
        private final CustomEventNativeListener listener;

        private NativeAd nativeAd;

        MyTargetStaticNativeAd(final Context context, final ImpressionTracker impressionTracker, final NativeClickHandler clickHandler, final CustomEventNativeListener customEventNativeListener) {
            // Only the application context is kept, so the image pre-cache in onLoad is not tied
            // to the caller's activity.
            this.applicationContext = context.getApplicationContext();

            this.impressionTracker = impressionTracker;
            this.clickHandler = clickHandler;
            this.listener = customEventNativeListener;
        }

        void setNativeAd(NativeAd nativeAd) {
            this.nativeAd = nativeAd;
            this.nativeAd.setListener(this);
        }

        void load() {
            this.nativeAd.load();
        }

        @Override
        public void prepare(View view) {
            nativeAd.registerView(view);

            // OptimizedMoPubNativeAd.getAdNetwork reads this tag to report MYTARGET; untagged
            // views are reported as MOPUB.
            view.setTag(AdNetwork.MYTARGET);

            // The tracker calls back recordImpression on this object once it counts the view as
            // seen.
            impressionTracker.addView(view, this);
            clickHandler.setOnClickListener(view, this);
        }

        @Override
        public void clear(View view) {
            super.clear(view);

            impressionTracker.clear();
            clickHandler.clearOnClickListener(view);
        }

        @Override
        public void destroy() {
            // The MoPub event listener is detached before teardown, so no impression or click
            // notification follows destroy.
            setNativeEventListener(null);

            impressionTracker.destroy();
            super.destroy();
        }

        @Override
        public void recordImpression(View view) {
            // MoPub's listener is told first (in OptimizedMoPubNativeAd this reaches
            // onImpression), then myTarget is told the ad was shown.
            notifyAdImpressed();

            if (nativeAd != null) {
                nativeAd.handleShow();
            }
        }

        @Override
        public void handleClick(View view) {
            notifyAdClicked();
            // Opens whatever click destination URL this StaticNativeAd holds, then reports the
            // click to myTarget.
            clickHandler.openClickDestinationUrl(getClickDestinationUrl(), view);

            nativeAd.handleClick();
        }

        @Override
        public void onLoad(@NonNull final NativeAd nativeAd) {

            Log.d("MyTarget Native", "Native ad loaded");

            // The extras keys used below must match those the ViewBinders register
            // ("star_rating_extra", "promo_text_extra"), or the rating and promo views stay empty.
            final NativePromoBanner banner = this.nativeAd.getBanner();

            setTitle(banner.getTitle());
            setText(banner.getDescription());
            setIconImageUrl(banner.getIcon().getUrl());
            setMainImageUrl(banner.getImage().getUrl());
            setCallToAction(banner.getCtaText());
            // The float rating is widened to double, so the extra is stored as a Double.
            addExtra("star_rating_extra", (double) banner.getRating());
            addExtra("promo_text_extra", banner.getDisclaimer());

            setPrivacyInformationIconClickThroughUrl("https://www.mopub.com/optout");


            // The main image is listed first, then the icon, and null URLs are skipped, so the
            // list holds zero to two entries.
            List<String> imageUrls = new ArrayList<>();
            final String mainImageUrl = getMainImageUrl();
            if (mainImageUrl != null) {
                imageUrls.add(mainImageUrl);
            }

            final String iconImageUrl = getIconImageUrl();
            if (iconImageUrl != null) {
                imageUrls.add(iconImageUrl);
            }

            // Success is reported only after all listed images are cached. A caching failure is
            // passed on with its own error code instead of NETWORK_NO_FILL.
            NativeImageHelper.preCacheImages(applicationContext, imageUrls, new NativeImageHelper.ImageListener() {
                @Override
                public void onImagesCached() {

                    Log.v("MyTarget Native", "image cached");

                    listener.onNativeAdLoaded(MyTargetStaticNativeAd.this);
                }

                @Override
                public void onImagesFailedToCache(NativeErrorCode nativeErrorCode) {
                    Log.v("MyTarget Native", "image failed to cache");
                    listener.onNativeAdFailed(nativeErrorCode);
                }
            });
        }

        @Override
        public void onNoAd(String reason, @NonNull NativeAd nativeAd) {
            Log.d("MyTarget Native", "Native ad failed to load");
            // Every no-ad reason maps to the same NETWORK_NO_FILL code; the reason string is not
            // used.
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onClick(@NonNull NativeAd nativeAd) {
            // Clicks are already reported in handleClick, so this callback only logs.
            Log.d("MyTarget Native", "Native ad clicked");
        }
    }


}
