/*
 * Stand-in for LifeStreet's SDK (com.lifestreet.android.lsmsdk), short names kept: a banner slot
 * view that never fills; a load (b) answers onFailedToReceiveAd on the main looper and nothing is
 * fetched; a destroys it.
 */
package com.lifestreet.android.lsmsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class ai extends FrameLayout {
    private ae listener;

    public ai(Context context) {
        super(context);
    }

    public void setSlotTag(String slotTag) {
    }

    public void setListener(ae listener) {
        this.listener = listener;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedToReceiveAd(new p<>(), this);
            }
        });
    }

    public void a() {
        listener = null;
    }
}
