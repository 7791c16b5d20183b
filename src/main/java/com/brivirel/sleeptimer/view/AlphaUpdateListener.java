/*
 * Forwards each animated value from a ValueAnimator to ViewEffectController.applyAlpha, so the
 * fade animation drives the alpha of every tracked view.
 */
package com.brivirel.sleeptimer.view;

import android.animation.ValueAnimator;

final class AlphaUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {

    private final ViewEffectController owner;

    private AlphaUpdateListener(ViewEffectController owner) {
        this.owner = owner;
    }

    public static ValueAnimator.AnimatorUpdateListener create(ViewEffectController owner) {
        return new AlphaUpdateListener(owner);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator is built with ofFloat, so the animated value is a Float.
        owner.applyAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
