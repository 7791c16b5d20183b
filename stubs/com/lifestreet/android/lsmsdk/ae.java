/*
 * Stand-in for LifeStreet's SDK (com.lifestreet.android.lsmsdk), known here only by its short
 * names: the listener of banner and interstitial slots.
 */
package com.lifestreet.android.lsmsdk;

import android.view.View;

public interface ae {
    void onReceiveAd(p<?> ad, View view);

    void onFailedToReceiveAd(p<?> ad, View view);

    void onPresentScreen(p<?> ad, View view);

    void onDismissScreen(p<?> ad, View view);

    void onLeaveApplication(p<?> ad, View view);

    void onClick(p<?> ad, View view);

    void onClose(p<?> ad, View view);

    void onDestroyCustomEventBannerAdapter(p<?> ad, String message);

    void onFailedToLoadSlotView(ai slotView);

    void onReceiveInterstitialAd(w<?> ad, Object id);

    void onFailedToReceiveInterstitialAd(w<?> ad, Object id);

    void onPresentInterstitialScreen(w<?> ad, Object id);

    void onDismissInterstitialScreen(w<?> ad, Object id);

    void onLeaveApplicationInterstitial(w<?> ad, Object id);

    void onClickInterstitialAd(w<?> ad, Object id);

    void onDestroyCustomEventInterstitialAdapter(w<?> ad, String message);
}
