/*
 * ViewPager base that lets neighbouring pages overlap the centre one and scales them with
 * ScaleTransformer, applying that setup on construction, on every measure and on every size
 * change.
 */
package com.brivirel.sleeptimer.ui.picker;

import android.content.Context;
import android.support.v4.view.ViewPager;

public abstract class ScaledPager extends ViewPager {
    public ScaledPager(Context context) {
        super(context);
        setupPager();
    }

    private void setupPager() {
        // negative margin lets neighbouring pages overlap the current one
        final int margin = (int) (-0.8f * getResources().getDisplayMetrics().widthPixels);
        // With a pager as wide as a 1080 px screen the margin is -864 px, so each page advances
        // only a fifth of the width.
        setPageMargin(margin);

        // Keeps up to nine pages on each side attached so the overlapping neighbours are laid out
        // and drawn.
        setOffscreenPageLimit(9);

        setPageTransformer(false, ScaleTransformer.create((ScaledPager) this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setupPager();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupPager();
    }
}
