/*
 * Sets a random vertical translation on the weakly referenced view when run, drawing it from the
 * owner's randomOffset.
 */
package com.brivirel.sleeptimer.view;

import android.view.View;

import java.lang.ref.WeakReference;

final class TranslateYRunnable
        implements Runnable {

    private final ViewEffectController owner;
    private final WeakReference view;
    private final int dy;
    private final int offset;

    private TranslateYRunnable(ViewEffectController owner, WeakReference view, int dy, int offset) {
        this.owner = owner;
        this.view = view;
        this.dy = dy;
        this.offset = offset;
    }

    public static Runnable create(ViewEffectController owner, WeakReference view, int dy, int offset) {
        return new TranslateYRunnable(owner, view, dy, offset);
    }

    /**
     * The range is half the spare height either side, with the upper end pulled in by offset once:
     * dy 100 and offset 10 give -50 to 40.
     */
    @Override
    public void run() {

        ((View) view.get()).setTranslationY(owner.randomOffset(dy / -2, (dy / 2) - offset));
    }
}
