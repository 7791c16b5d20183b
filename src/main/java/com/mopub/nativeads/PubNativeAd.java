/*
 * Adapts a PubNative native ad request to MoPub's custom-event native interface. MoPub calls
 * loadNativeAd with server extras, and the outer class picks an app token from them. It then
 * builds a PubnativeNativeAd, whose loadAd sends the request with itself as the listener. On
 * success the first returned ad fills the static ad's fields and its images are pre-cached; only
 * then is the MoPub listener told the ad loaded, while any failure reports an error code instead.
 * Afterwards, prepare wires impression and click tracking to a view, and clear and destroy undo
 * that wiring.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.brivirel.ads.advertiser.AdNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.pubnative.library.request.PubnativeRequest;
import net.pubnative.library.request.model.PubnativeAdModel;

@Keep
public class PubNativeAd extends CustomEventNative {
    /**
     * Sent as the adcount parameter, so one ad is requested; only the first ad of any response is
     * used anyway.
     */
    private static final String DEFAULT_AD_COUNT = "1";
    private static final String LOG_PREFIX = "PubNativeAd - ";
    private static final String LOG_TAG = "MoPub";
    /**
     * Either this key or app_token in the server extras supplies the token; this one takes
     * precedence when its value is non-null.
     */
    private static final String APPLICATION_TOKEN = "application_token";
    private static final String APP_TOKEN = "app_token";

    public PubNativeAd() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, LOG_PREFIX + "constructor");
        }
    }

    @Override
    protected void loadNativeAd(
            final Context context,
            final CustomEventNativeListener customEventNativeListener,
            final Map<String, Object> localExtras,
            final Map<String, String> serverExtras) {

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, LOG_PREFIX + "loadNativeAd");
        }

        // Only one of the two keys has to be present; if neither is, the listener fails with a
        // configuration error and no request is made.
        if (!serverExtras.containsKey(APPLICATION_TOKEN) &&
                !serverExtras.containsKey(APP_TOKEN)) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "failed to parse adapter parameters");
            }
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        } else {
            String applicationToken;
            // For example, extras {application_token: A, app_token: B} yield A, while {app_token:
            // B} alone yields B.
            if (serverExtras.get(APPLICATION_TOKEN) != null) {
                applicationToken = serverExtras.get(APPLICATION_TOKEN);
            } else {
                applicationToken = serverExtras.get(APP_TOKEN);
            }
            // Each load gets its own ad object, with a fresh impression tracker and click handler
            // built from the caller's context, and reports to the MoPub listener itself.
            final PubnativeNativeAd moPubNativeJsonAdData = new PubnativeNativeAd(
                    context,
                    applicationToken,
                    new ImpressionTracker(context),
                    new NativeClickHandler(context),
                    customEventNativeListener);
            moPubNativeJsonAdData.loadAd();
        }
    }

    public static class PubnativeNativeAd extends StaticNativeAd implements PubnativeRequest.Listener {
        private final String appToken;
        private final Context appContext;
        private final CustomEventNativeListener listener;
        private final ImpressionTracker impressionTracker;
        private final NativeClickHandler clickHandler;
        /**
         * Set only in onPubnativeRequestSuccess, to the first ad of a non-empty response.
         */
        private PubnativeAdModel adModel;

        public PubnativeNativeAd(
                final Context context,
                final String appToken,
                final ImpressionTracker impressionTracker,
                final NativeClickHandler clickTracker,
                final CustomEventNativeListener listener) {

            // The application context is what the request and the image pre-caching later use.
            this.appContext = context.getApplicationContext();
            this.appToken = appToken;
            this.impressionTracker = impressionTracker;
            this.clickHandler = clickTracker;
            this.listener = listener;
        }

        void loadAd() {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "loadAd");
            }

            final PubnativeRequest request = new PubnativeRequest();
            request.setParameter("apptoken", appToken);
            request.setParameter("adcount", DEFAULT_AD_COUNT);
            request.setParameter("gid", "1010576");
            // The request is asynchronous; its result comes back through onPubnativeRequestSuccess
            // or onPubnativeRequestFailed on this object.
            request.start(appContext, PubnativeRequest.Endpoint.NATIVE, this);
        }

        @Override
        public void handleClick(View view) {
            // Notifies MoPub of the click before opening the destination, which was set from the
            // ad model's click URL on success.
            notifyAdClicked();
            clickHandler.openClickDestinationUrl(getClickDestinationUrl(), view);
        }

        @Override
        public void prepare(View view) {
            // The impression tracker calls recordImpression once it counts the view as seen; the
            // tag marks which network filled the view.
            impressionTracker.addView(view, this);
            clickHandler.setOnClickListener(view, this);
            view.setTag(AdNetwork.PUBNATIVE);
        }

        @Override
        public void clear(View view) {
            // Reverses each step of prepare so the view can be reused for another ad.
            impressionTracker.removeView(view);
            clickHandler.clearOnClickListener(view);
            super.clear(view);
        }

        @Override
        public void recordImpression(View view) {
            notifyAdImpressed();
        }

        @Override
        public void destroy() {
            // Detaches the event listener first so no click or impression notifications reach it
            // during teardown.
            setNativeEventListener(null);
            impressionTracker.destroy();
            super.destroy();
        }

        // PubnativeRequest.Listener implementation

        @Override
        public void onPubnativeRequestSuccess(PubnativeRequest request, List<PubnativeAdModel> ads) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onAdRequestStarted");
            }

            // A null or empty list is reported as an empty response.
            if (ads != null && !ads.isEmpty()) {
                adModel = ads.get(0);
                setClickDestinationUrl(adModel.getClickUrl());
                setIconImageUrl(adModel.getIconUrl());
                setMainImageUrl(adModel.getBannerUrl());
                setCallToAction(adModel.getCtaText());
                setTitle(adModel.getTitle());
                setText(adModel.getDescription());
                addExtra("star_rating_extra", adModel.getRating());
                // The privacy icon's click-through is a fixed opt-out page rather than a value
                // from the ad model.
                setPrivacyInformationIconClickThroughUrl("https://www.mopub.com/optout");

                // The main image is listed before the icon and null URLs are skipped, so the list
                // holds zero to two entries.
                final List<String> imageUrls = new ArrayList<String>();
                final String mainImageUrl = getMainImageUrl();

                if (mainImageUrl != null) {
                    imageUrls.add(mainImageUrl);
                }

                final String iconUrl = getIconImageUrl();
                if (iconUrl != null) {
                    imageUrls.add(iconUrl);
                }

                // The load is reported only after the images are cached; a caching failure fails
                // the whole ad with the helper's error code.
                NativeImageHelper.preCacheImages(appContext, imageUrls, new NativeImageHelper.ImageListener() {
                    @Override
                    public void onImagesCached() {
                        if (Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
                            Log.v(LOG_TAG, LOG_PREFIX + "image cached");
                        }

                        listener.onNativeAdLoaded(PubnativeNativeAd.this);
                    }

                    @Override
                    public void onImagesFailedToCache(NativeErrorCode errorCode) {
                        if (Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
                            Log.v(LOG_TAG, LOG_PREFIX + "image failed to cache");
                        }
                        listener.onNativeAdFailed(errorCode);
                    }
                });

            } else {
                listener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
            }
        }

        @Override
        public void onPubnativeRequestFailed(PubnativeRequest request, Exception exception) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, LOG_PREFIX + "onAdRequestFailed");
            }
            // The exception detail is dropped, so every request failure maps to UNSPECIFIED.
            listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }
    }
}
