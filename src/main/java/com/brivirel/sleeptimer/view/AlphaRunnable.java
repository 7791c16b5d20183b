/*
 * Sets a fixed alpha on the weakly referenced view when run; ViewEffectController posts it to that
 * view so the change lands on the view's UI thread.
 */
package com.brivirel.sleeptimer.view;

import android.view.View;

import java.lang.ref.WeakReference;

final class AlphaRunnable
        implements Runnable {

    private final WeakReference view;
    private final float alpha;

    private AlphaRunnable(WeakReference view, float alpha) {
        this.view = view;
        this.alpha = alpha;
    }

    public static Runnable create(WeakReference view, float alpha) {
        return new AlphaRunnable(view, alpha);
    }

    @Override
    public void run() {
        ((View) view.get()).setAlpha(alpha);
    }
}
