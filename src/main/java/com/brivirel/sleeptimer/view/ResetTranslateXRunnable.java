/*
 * Moves the weakly referenced view back to zero horizontal translation when run;
 * ViewEffectController posts it to the view when clearing offsets.
 */
package com.brivirel.sleeptimer.view;

import android.view.View;

import java.lang.ref.WeakReference;

final class ResetTranslateXRunnable
        implements Runnable {

    private final WeakReference view;

    private ResetTranslateXRunnable(WeakReference view) {
        this.view = view;
    }

    public static Runnable create(WeakReference view) {
        return new ResetTranslateXRunnable(view);
    }

    @Override
    public void run() {
        ((View) view.get()).setTranslationX(0.0f);
    }
}
