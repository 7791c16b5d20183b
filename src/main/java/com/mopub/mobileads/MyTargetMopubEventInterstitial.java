/*
 * Wraps a myTarget InterstitialAd as a MoPub custom-event interstitial, with the adapter itself
 * acting as the ad's listener. loadInterstitial converts serverExtras to JSON, reads an integer
 * "slotId", then builds and loads the ad. The load, no-ad, click, dismiss and display callbacks
 * are forwarded to the stored MoPub listener.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import com.my.target.ads.InterstitialAd;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * myTarget Interstitial Ad Adapter for MoPub
 */

public class MyTargetMopubEventInterstitial extends CustomEventInterstitial implements com.my.target.ads.InterstitialAd.InterstitialAdListener {
    private CustomEventInterstitialListener listener;
    private com.my.target.ads.InterstitialAd interstitialAd;
    private JSONObject serverParams;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        listener = customEventInterstitialListener;

        try {
            // JSONObject(Map) copies the string entries, so "slotId" arrives as a string here.
            serverParams = new JSONObject(serverExtras);
        } catch (Exception exception) {
            Log.e("MyTargetInterstitial", "Could not parse server parameters");
            exception.printStackTrace();
        }

        try {
            // getInt converts numeric strings, so "1234" becomes 1234. A missing key or a value
            // like "abc" throws JSONException, which is reported as ADAPTER_CONFIGURATION_ERROR.
            int slotId = serverParams.getInt("slotId");

            interstitialAd = new com.my.target.ads.InterstitialAd(slotId, context);
        } catch (JSONException exception) {
            exception.printStackTrace();
            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The adapter is registered before load so the load outcome reaches onLoad or onNoAd.
        interstitialAd.setListener(this);

        interstitialAd.load();
    }

    @Override
    public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public void onInvalidate() {
       // The ad is destroyed and cleared, so a later showInterstitial does nothing.
       if (interstitialAd != null) {
           interstitialAd.destroy();
           interstitialAd = null;
       }
    }

    @Override
    public void onLoad(com.my.target.ads.InterstitialAd interstitialAd) {
        Log.d("MyTargetInterstitial", "MyTarget interstitial ad loaded successfully.");
        if (listener != null) {
            listener.onInterstitialLoaded();
        }
    }

    @Override
    public void onNoAd(String reason, com.my.target.ads.InterstitialAd interstitialAd) {
        Log.w("MyTargetInterstitial", "MyTarget interstitial ad failed to load.");

        if (listener != null) {
            // A no-ad result is reported as CUSTOM, carrying the SDK's reason text and the error
            // code -1.
            MoPubErrorCode errCode = MoPubErrorCode.CUSTOM;
            errCode.setMessage(reason);
            errCode.setErrorCode(-1);
            listener.onInterstitialFailed(errCode);
        }
    }

    @Override
    public void onClick(com.my.target.ads.InterstitialAd interstitialAd) {
        Log.d("MyTargetInterstitial", "MyTarget interstitial interaction happening.");
        if (listener != null) {
            listener.onInterstitialClicked();
        }
    }

    @Override
    public void onDismiss(com.my.target.ads.InterstitialAd interstitialAd) {
        Log.d("MyTargetInterstitial", "MyTarget interstitial ad dismissed.");
        if (listener != null) {
            listener.onInterstitialDismissed();
        }
    }

    /**
     * Video completion is only logged; MoPub's interstitial listener receives nothing for it.
     */
    @Override
    public void onVideoCompleted(com.my.target.ads.InterstitialAd interstitialAd) {
        Log.d("MyTargetInterstitial", "MyTarget interstitial onVideoCompleted.");
    }

    @Override
    public void onDisplay(com.my.target.ads.InterstitialAd interstitialAd) {
        Log.d("MyTargetInterstitial", "MyTarget interstitial show on screen.");
        if (listener != null) {
            listener.onInterstitialShown();
        }
    }
}
