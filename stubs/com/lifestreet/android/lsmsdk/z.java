/*
 * Stand-in for LifeStreet's SDK (com.lifestreet.android.lsmsdk), short names kept: an
 * interstitial slot that never fills. a(String) sets the slot tag, a(boolean) an option, a(ae) the
 * listener; b loads (answering onFailedToReceiveInterstitialAd on the main looper; nothing is
 * fetched), c shows, d tells whether an ad is ready, a() destroys it.
 */
package com.lifestreet.android.lsmsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class z {
    private String slotTag;
    private ae listener;

    public z(Context context) {
    }

    public void a(String slotTag) {
        this.slotTag = slotTag;
    }

    public void a(boolean option) {
    }

    public void a(ae listener) {
        this.listener = listener;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedToReceiveInterstitialAd(new w<>(), slotTag);
            }
        });
    }

    public void c() {
    }

    public boolean d() {
        return false;
    }

    public void a() {
        listener = null;
    }
}
