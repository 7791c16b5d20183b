/*
 * Page transformer that shrinks, fades and lowers each page by its distance from the centred page,
 * reading the screen height through the owning ScaledPager.
 */
package com.brivirel.sleeptimer.ui.picker;

import android.support.v4.view.ViewPager;
import android.view.View;

final class ScaleTransformer
        implements ViewPager.PageTransformer {

    private final ScaledPager pager;

    private ScaleTransformer(ScaledPager pager) {
        this.pager = pager;
    }

    public static ViewPager.PageTransformer create(ScaledPager pager) {
        return new ScaleTransformer(pager);
    }

    @Override
    public void transformPage(View view, float position) {
        // Position 0 is the centred page; at 0.5 a page is half size with alpha 0.2 and, on a 2000
        // px tall screen, sits 30 px lower.
        view.setScaleX(1.0f - Math.abs(position * 1.0f));
        view.setScaleY(1.0f - Math.abs(position * 1.0f));
        view.setAlpha(1.0f - Math.abs(position * 1.6f));
        float height = pager.getResources().getDisplayMetrics().heightPixels;
        view.setTranslationY(Math.abs(position * height * 0.03f));
    }

}
