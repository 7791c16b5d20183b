/*
 * Shows a swipeable minute picker: a PickerPager fills this layout and pages through
 * MinutePagerAdapter values wrapped in a LoopingPagerAdapter. Selecting a page stores that value
 * in currentMinutes and invalidates, and onDraw then paints a dark backdrop behind the pages plus
 * the unit labels. The backdrop is a circle under an hour and a wider rounded bar from an hour up.
 * setMinutes and refreshMinutes move the pager to the entry nearest a requested duration.
 */
package com.brivirel.sleeptimer.ui.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.ui.picker.adapter.LoopingPagerAdapter;
import com.brivirel.sleeptimer.ui.picker.adapter.MinutePagerAdapter;
import com.brivirel.sleeptimer.util.AppPreferences;

public class MinutePickerComposite extends RelativeLayout {

    private Paint textPaint;

    private PickerPager pager;

    private LoopingPagerAdapter adapter;
    private Paint backgroundPaint;

    /**
     * Starts at zero so onDraw has a value before any page is selected; zero minutes draws the
     * circle with only the minute label.
     */
    private MinutePagerAdapter.MinuteValue currentMinutes = new MinutePagerAdapter.MinuteValue(0);


    public MinutePickerComposite(Context context) {
        super(context);
        init();
    }

    public MinutePickerComposite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MinutePickerComposite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        // ViewGroups skip onDraw by default, so without this the backdrop and labels would never
        // be painted; onDraw runs before children are drawn, which keeps the backdrop behind the
        // pages.
        setWillNotDraw(false);

        textPaint = new Paint();
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        textPaint.setTextSize(32);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#272a39"));

        pager = new PickerPager(getContext());
        addView(pager);
        pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new LoopingPagerAdapter(new MinutePagerAdapter(getContext()));
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentMinutes = adapter.getMinuteValue(position);
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void refreshMinutes() {
        setMinutes(AppPreferences.getInstance().getDefaultTimer());
        pager.invalidate();
    }

    public void setMinutes(int minutes) {
        // Half the looping count is the base position, so the chosen entry index is added to it
        // rather than used directly.
        int offset = adapter.getCount() / 2;

        int pos = 0;
        // Scans entries in order: an exact match wins, otherwise the first entry above the request
        // selects the one before it. With the ascending values MinutePagerAdapter builds, 100
        // picks 90 because 120 is the first larger value; a request below the first entry, or
        // above every entry, leaves pos at 0.
        for (int i = 0; i < adapter.getMinuteCount(); i++) {
            if (adapter.getMinuteValue(i).totalMinutes == minutes) {
                pos = i;
                break;
            } else if (adapter.getMinuteValue(i).totalMinutes > minutes && i > 0) {
                pos = i - 1;
                break;
            }
        }

        pager.setCurrentItem(pos + offset);
    }

    public MinutePagerAdapter.MinuteValue getCurrentMinutes() {
        return currentMinutes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentMinutes != null) {
            // The bar is 1.2 times the height wide with corners of half the height; for a 200 px
            // tall view it spans centre minus 120 to centre plus 120 with 100 px corners.
            if (currentMinutes.hour > 0) {
                canvas.drawRoundRect(new RectF(getWidth() / 2 - getHeight() * 0.6f, 0, getWidth() / 2 + getHeight() * 0.6f, getHeight()), getHeight() / 2, getHeight() / 2, backgroundPaint);
            } else {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, backgroundPaint);
            }

            String hour = getResources().getString(R.string.picker_hour);
            String min = getResources().getString(R.string.picker_min);

            // Label size and baseline scale with height: at 200 px the text is 30 px and its
            // baseline sits at 170. The measured bounds are only used to centre the minute label.
            textPaint.setTextSize(getHeight() * 0.15f);
            Rect hb = new Rect();
            textPaint.getTextBounds(hour, 0, hour.length(), hb);
            Rect mb = new Rect();
            textPaint.getTextBounds(min, 0, min.length(), mb);

            if (currentMinutes.hour == 0) {
                canvas.drawText(min, getWidth() / 2 - mb.width() / 2, getHeight() - textPaint.getTextSize(), textPaint);
            } else {
                // Fixed fractions of the height place the hour label 0.33 height left of centre
                // and the minute label just right of it, 66 px and 4 px for a 200 px view.
                float hWidthX = getHeight() * 0.33f;
                float mWidthX = getHeight() * 0.02f;
                canvas.drawText(hour, getWidth() / 2 - hWidthX, getHeight() - textPaint.getTextSize(), textPaint);
                canvas.drawText(min, getWidth() / 2 + mWidthX, getHeight() - textPaint.getTextSize(), textPaint);
            }

            super.onDraw(canvas);
        }
    }
}
