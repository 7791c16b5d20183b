/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: it records an
 * impression for each view it tracks once the view is shown.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

public class ImpressionTracker {
    private final Map<View, ViewTreeObserver.OnPreDrawListener> tracked = new HashMap<>();

    public ImpressionTracker(Context context) {
    }

    public void addView(View view, StaticNativeAd ad) {
        removeView(view);
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The view counts as seen on the first draw in which it is shown at all, unlike
                // MoPub, which waits until enough of it has stayed visible for a set time.
                if (view.isShown()) {
                    removeView(view);
                    ad.recordImpression(view);
                }
                return true;
            }
        };
        tracked.put(view, listener);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public void removeView(View view) {
        ViewTreeObserver.OnPreDrawListener listener = tracked.remove(view);
        if (listener != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(listener);
        }
    }

    public void clear() {
        for (View view : new HashMap<>(tracked).keySet()) {
            removeView(view);
        }
    }

    public void destroy() {
        clear();
    }
}
