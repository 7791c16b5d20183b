/*
 * setViewPager inflates one tab per adapter page into a horizontal TabStrip and links the two both
 * ways: a tab click sets the page, and a page change selects the tab. TabStrip draws the selected
 * tab's line itself, and setSelectedIndicatorColors gives it its colours. setDistributeEvenly and
 * setCustomTabView must come before setViewPager, because their settings are read only while the
 * tabs are built.
 */
package com.brivirel.sleeptimer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for the pages of a ViewPager: one tab per page, titled by the page title, with a coloured
 * line under the selected one. A tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Lets the host dress each tab view, for example with an icon.
     */
    public interface TabViewDecorator {
        void decorateTab(View tabView, int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private TabViewDecorator decorator;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width, which even distribution by
        // weight needs.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabView(int layoutResId, int textViewId, TabViewDecorator decorator) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
        this.decorator = decorator;
    }

    /**
     * One colour per page, used for the line under the selected tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Needs setCustomTabView first: the layout must hold a TextView with the given id for
            // the title.
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView title = (TextView) tabView.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // These are LinearLayout params because the view is inflated against tabStrip.
                // Width 0 with weight 1 splits the strip's width equally, for example 3 tabs take
                // a third each.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.width = 0;
                params.weight = 1;
            }
            if (decorator != null) {
                decorator.decorateTab(tabView, i);
            }
            // A final copy of the index, so each click handler captures its own page.
            final int position = i;
            tabView.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tabView);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStrip.select(position);
            }
        });
        // Marks the pager's current page at once, since onPageSelected fires only on later
        // changes.
        tabStrip.select(viewPager.getCurrentItem());
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int lineHeight;
        private int[] colors = {0xFFFFFFFF};
        private int selected;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, and without this call the indicator line
            // would never be drawn.
            setWillNotDraw(false);
            // 3 dp in pixels; at density 2 this is 6px.
            lineHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void select(int position) {
            selected = position;
            for (int i = 0; i < getChildCount(); i++) {
                // Marks only the chosen tab as selected, so tab backgrounds and text can use the
                // selected state.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab != null) {
                // Colours repeat by page: with 2 colours, page 2 uses colors[0] and page 3 uses
                // colors[1].
                paint.setColor(colors[selected % colors.length]);
                canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), paint);
            }
        }
    }
}
