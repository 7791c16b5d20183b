/*
 * Moves the weakly referenced view back to zero vertical translation when run;
 * ViewEffectController posts it to the view when clearing offsets.
 */
package com.brivirel.sleeptimer.view;

import android.view.View;

import java.lang.ref.WeakReference;

final class ResetTranslateYRunnable
        implements Runnable {

    private final WeakReference view;

    private ResetTranslateYRunnable(WeakReference view) {
        this.view = view;
    }

    public static Runnable create(WeakReference view) {
        return new ResetTranslateYRunnable(view);
    }

    @Override
    public void run() {
        ((View) view.get()).setTranslationY(0.0f);
    }
}
