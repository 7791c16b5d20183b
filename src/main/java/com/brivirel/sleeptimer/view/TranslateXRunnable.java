/*
 * Sets a random horizontal translation on the weakly referenced view when run, drawing it from the
 * owner's randomOffset.
 */
package com.brivirel.sleeptimer.view;

import android.view.View;

import java.lang.ref.WeakReference;

final class TranslateXRunnable
        implements Runnable {

    private final ViewEffectController owner;
    private final WeakReference view;
    private final int dx;
    private final int offset;

    private TranslateXRunnable(ViewEffectController owner, WeakReference view, int dx, int offset) {
        this.owner = owner;
        this.view = view;
        this.dx = dx;
        this.offset = offset;
    }

    public static Runnable create(ViewEffectController owner, WeakReference view, int dx, int offset) {
        return new TranslateXRunnable(owner, view, dx, offset);
    }

    /**
     * The range is half the spare width either side, with the upper end pulled in by twice offset:
     * dx 200 and offset 20 give -100 to 60.
     */
    @Override
    public void run() {

        ((View) view.get()).setTranslationX(owner.randomOffset(dx / -2, (dx / 2) - (offset * 2)));
    }
}
