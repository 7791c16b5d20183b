/*
 * Composite picker that lays out an hour wheel, a colon label, a minute wheel and an AM/PM wheel
 * in one row around a centered colon. The 12/24-hour choice is read once from the system setting
 * at construction; it fixes the hour range to 0–23 or 1–12 and hides the AM/PM wheel in 24-hour
 * mode. Changes on either number wheel are forwarded as onTimeChanged, and AM/PM changes only in
 * 12-hour mode. setTime(int) and getTimeInMinutes24 convert between minutes since midnight and the
 * wheel values, using the AM/PM wheel in 12-hour mode.
 */
package com.brivirel.sleeptimer.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.model.TimerState;
import com.brivirel.sleeptimer.util.TimeFormat;
import com.brivirel.sleeptimer.view.ViewUtils;

public class AlarmTimePicker extends ViewGroup implements AmPmPicker.OnAmPmChangedListener, NumPicker.OnValueChangedListener {

    private boolean is24Hour;

    private NumPicker hourPicker;
    private NumPicker minutePicker;

    private AmPmPicker amPmPicker;

    private TextView textView;
    private int colonDescent;

    private OnTimeChangedListener timeListener;
    private AmPmPicker.OnAmPmChangedListener amPmListener;

    public AlarmTimePicker(Context context) {
        this(context, null);
    }

    public AlarmTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlarmTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        is24Hour = DateFormat.is24HourFormat(App.getInstance());

        Resources res = getResources();

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.AlarmTimePicker, defStyle, 0);

        // Attributes are read by position within the AlarmTimePicker styleable, and each falls
        // back to 0 when absent.
        float textSize = typedArray.getDimension(0, 0);
        float amPmTextSize = typedArray.getDimension(1, 0);
        int marginHorizontal = typedArray.getDimensionPixelOffset(2, 0);
        int amPmPadding = typedArray.getDimensionPixelOffset(3, 0);
        int amPmPaddingRight = typedArray.getDimensionPixelOffset(4, 0);

        typedArray.recycle();

        hourPicker = new NumPicker(getContext());
        hourPicker.setTextSize(textSize);
        hourPicker.setOnValueChangedListener(this);

        if (is24Hour) {
            hourPicker.setRange(0, 23, 1);
        } else {
            hourPicker.setRange(1, 12, 1);
        }

        addView(hourPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        minutePicker = new NumPicker(getContext());
        minutePicker.setTextSize(textSize);
        minutePicker.setOnValueChangedListener(this);
        minutePicker.setRange(0, 59, 1);

        addView(minutePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(getContext());
        textView.setPadding(marginHorizontal, 0, marginHorizontal, 0);
        textView.setTextColor(res.getColor(R.color.pickerTextColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(":");
        textView.setTypeface(Typeface.create(res.getString(R.string.fontFamily_roboto_light), Typeface.NORMAL));

        // The colon's font descent is measured with a separate Paint at the same size, so onLayout
        // can set the colon's baseline, not its bottom edge, on the hour wheel's selector bottom.
        Paint colonPaint = new Paint();
        colonPaint.setTextSize(textSize);
        colonDescent = (int) colonPaint.getFontMetrics().descent;

        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        amPmPicker = new AmPmPicker(getContext());
        amPmPicker.setTextSize(amPmTextSize);
        amPmPicker.setOnAmPmChangedListener(this);
        amPmPicker.setPadding(amPmPadding, 0, amPmPaddingRight, 0);

        addView(amPmPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Being GONE in 24-hour mode makes onMeasure skip this wheel.
        amPmPicker.setVisibility(is24Hour ? GONE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // The AM/PM wheel takes the hour wheel's measured height exactly; this depends on
                // the hour wheel, added first, being measured earlier in this loop.
                if (child != amPmPicker) {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                } else {
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(hourPicker.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }

            }
        }

        // The AM/PM width is counted twice because the row is built outward from a centered colon:
        // the AM/PM wheel sits right of the minutes, and matching space is kept on the left.
        int width = hourPicker.getMeasuredWidth() + minutePicker.getMeasuredWidth() + textView.getMeasuredWidth() + 2 * amPmPicker.getMeasuredWidth();
        int height = hourPicker.getMeasuredHeight();

        setMeasuredDimension(ViewUtils.resolveSize(widthMeasureSpec, width), ViewUtils.resolveSize(heightMeasureSpec, height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the colon is centered; every other child is placed relative to it.
        int colonLeft = (getMeasuredWidth() - textView.getMeasuredWidth()) / 2;
        int pickerTop = (getMeasuredHeight() - hourPicker.getMeasuredHeight()) / 2;

        int selectorBottom = hourPicker.getSelectorBottom();
        // Example: pickerTop 10, selector bottom 80, descent 12 puts the colon's bottom at 102, so
        // its baseline lines up with the hour wheel's selector bottom.
        int colonTop = pickerTop + selectorBottom + colonDescent;
        textView.layout(colonLeft, colonTop - textView.getMeasuredHeight(),
                colonLeft + textView.getMeasuredWidth(), colonTop);

        int hourLeft = textView.getLeft() - hourPicker.getMeasuredWidth();
        hourPicker.layout(hourLeft, pickerTop,
                hourLeft + hourPicker.getMeasuredWidth(), pickerTop + hourPicker.getMeasuredHeight());

        minutePicker.layout(textView.getRight(), pickerTop,
                textView.getRight() + minutePicker.getMeasuredWidth(),
                pickerTop + minutePicker.getMeasuredHeight());


        // Shifts the AM/PM wheel so its selector bottom lines up with the hour wheel's, even
        // though the two wheels use different text sizes.
        int amTop = pickerTop + selectorBottom - amPmPicker.getSelectorBottom();

        amPmPicker.layout(minutePicker.getRight(), amTop,
                minutePicker.getRight() + amPmPicker.getMeasuredWidth(),
                amTop + amPmPicker.getMeasuredHeight());
    }

    @Override
    public void onValueChanged(int value) {
        if (timeListener != null) {
            timeListener.onTimeChanged();
        }
    }

    @Override
    public void onAmPmChanged() {
        // In 24-hour mode the hidden wheel's changes are not forwarded.
        if (amPmListener != null && !is24Hour) {
            amPmListener.onAmPmChanged();
        }
    }

    /**
     * Packs the picker into a TimerState by field reuse: hour into duration, minute into elapsed,
     * 24-hour flag into paused, AM flag into enabled.
     */
    public TimerState getTime() {
        TimerState timerState = new TimerState();
        timerState.setDuration(hourPicker.getSelectedValue());
        timerState.setElapsed(minutePicker.getSelectedValue());
        timerState.setPaused(is24Hour);
        timerState.setEnabled(amPmPicker.isAm());

        return timerState;
    }

    public int getHour() {
        return hourPicker.getSelectedValue();
    }

    public int getMinute() {
        return minutePicker.getSelectedValue();
    }

    public boolean is24Hour() {
        return is24Hour;
    }

    public boolean isAm() {
        return amPmPicker.isAm();
    }

    public void setHour(int hour) {
        hourPicker.setValue(hour);
    }

    public void setMinute(int minute) {
        minutePicker.setValue(minute);
    }

    public void setAm(boolean am) {
        amPmPicker.setAmPm(am);
    }

    /**
     * Reads the same fields getTime writes; the paused value is not read back.
     */
    public void setTime(TimerState timerState) {
        hourPicker.setValue(timerState.getDuration());
        minutePicker.setValue(timerState.getElapsed());
        amPmPicker.setAmPm(timerState.getEnabled());
    }

    public void setTime(int minutes24) {
        // Example: 1050 gives hour 17 and minutes 30; in 12-hour mode 17 is above 11, so PM is
        // selected before the hour is converted for the 1–12 wheel.
        int hour = minutes24 / 60;
        int minutes = minutes24 % 60;

        if (!is24Hour()) {
            if (hour > 11) {
                amPmPicker.setAmPm(false);
            } else {
                amPmPicker.setAmPm(true);
            }

            hour = TimeFormat.to12Hour(hour);
        }

        hourPicker.setValue(hour);
        minutePicker.setValue(minutes);
    }

    /**
     * Inverse of setTime(int): hour 17 and minute 30 give 17 * 60 + 30 = 1050.
     */
    public int getTimeInMinutes24() {
        int hour = hourPicker.getSelectedValue();
        int minutes = minutePicker.getSelectedValue();
        if (!is24Hour) {
            hour = TimeFormat.to24Hour(hour, isAm());
        }

        return hour * 60 + minutes;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener l) {
        timeListener = l;
    }

    public void setOnAmPmChangedListener(AmPmPicker.OnAmPmChangedListener l) {
        amPmListener = l;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged();
    }
}
