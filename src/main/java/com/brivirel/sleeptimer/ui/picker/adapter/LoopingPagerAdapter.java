/*
 * Every loop position is reduced with position % minute count before it is handed to the wrapped
 * minute adapter, so pages, titles and values cycle.
 */
package com.brivirel.sleeptimer.ui.picker.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Repeats the minute pages many times over, so the picker scrolls round in both directions. The
 * page count is an even multiple of the minute count, so the middle page is minute 0.
 */
public class LoopingPagerAdapter extends PagerAdapter {
    private static final int LOOPS = 1000;

    private final MinutePagerAdapter adapter;

    public LoopingPagerAdapter(MinutePagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getMinuteCount() {
        return adapter.getCount();
    }

    /**
     * @param position a page of the loop or of the minute list
     */
    public MinutePagerAdapter.MinuteValue getMinuteValue(int position) {
        // The modulo leaves a plain minute position unchanged, which is why both kinds of position
        // work: with 60 minutes, 125 and 5 both give minute 5.
        return adapter.getMinuteValue(position % getMinuteCount());
    }

    @Override
    public int getCount() {
        // For example, 60 minutes give 60000 pages.
        return getMinuteCount() * LOOPS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, position % getMinuteCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, position % getMinuteCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(position % getMinuteCount());
    }
}
