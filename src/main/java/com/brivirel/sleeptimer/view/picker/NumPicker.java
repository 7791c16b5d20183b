/*
 * value is always clamped to the range, and onTouchEvent moves it through wrap, so stepping past
 * max comes back round to min. setValue is the only change made without notifying the listener.
 */
package com.brivirel.sleeptimer.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.view.ViewUtils;

import java.util.Locale;

/**
 * A wheel of numbers from min to max: the chosen value in the middle, its neighbours faded above
 * and below. A drag moves the wheel one step per text line; a tap above or below moves one step.
 */
public class NumPicker extends View {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private final Paint paint = new Paint();
    private OnValueChangedListener listener;
    private int min;
    private int max;
    private int step = 1;
    private int value;
    private int textHeight;
    private int textWidth;
    private float touchStartY;
    private int touchStartValue;
    private boolean dragged;

    public NumPicker(Context context) {
        super(context);
        paint.setColor(getResources().getColor(R.color.pickerTextColor));
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(getResources().getString(R.string.fontFamily_roboto_light), Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        measureText();
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        measureText();
        requestLayout();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
        // The current value is clamped into the new range; the text is measured again because the
        // width depends on how wide max is.
        value = Math.max(min, Math.min(max, value));
        measureText();
        invalidate();
    }

    /**
     * Sets the value without telling the listener.
     */
    public void setValue(int value) {
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    public int getSelectedValue() {
        return value;
    }

    /**
     * @return where the middle value's text ends, from the top of the view
     */
    public int getSelectorBottom() {
        // Example: a measured height of 120 and textHeight of 40 give 80.
        return getMeasuredHeight() / 2 + textHeight / 2;
    }

    private void measureText() {
        textHeight = (int) (paint.descent() - paint.ascent());
        // Sized for the formatted max plus half a line of padding.
        textWidth = (int) paint.measureText(format(max)) + textHeight / 2;
    }

    private String format(int number) {
        // Pads to two digits, so 5 shows as 05.
        return String.format(Locale.getDefault(), "%02d", number);
    }

    private int wrap(int number) {
        int count = (max - min) / step + 1;
        // floorMod wraps negative indexes too. With min 0, max 55 and step 5 there are 12 values:
        // wrap(-5) gives 55 and wrap(60) gives 0.
        int index = Math.floorMod((number - min) / step, count);
        return min + index * step;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(ViewUtils.resolveSize(widthMeasureSpec, textWidth + getPaddingLeft() + getPaddingRight()),
                ViewUtils.resolveSize(heightMeasureSpec, textHeight * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        // Subtracting half the sum of ascent and descent centres the glyphs vertically on the
        // view's middle.
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        paint.setAlpha(255);
        canvas.drawText(format(value), x, baseline, paint);
        // The neighbours are drawn at about a third of full opacity, one line above and one below.
        paint.setAlpha(90);
        canvas.drawText(format(wrap(value - step)), x, baseline - textHeight, paint);
        canvas.drawText(format(wrap(value + step)), x, baseline + textHeight, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                // Returning true claims the gesture, so the view also gets the move and up events.
                touchStartValue = value;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from where the touch began, not from the last move, so the steps do not
                // drift. Moving up gives positive steps and higher values: 90px up with textHeight
                // 40 gives 2 steps. Math.max keeps a zero text height from dividing by zero.
                int steps = (int) ((touchStartY - event.getY()) / Math.max(1, textHeight));
                if (steps != 0) {
                    // Once a move passes a full line, the release is no longer taken as a tap,
                    // even if the finger comes back.
                    dragged = true;
                }
                changeValue(wrap(touchStartValue + steps * step));
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A tap above the middle line goes one step down and a tap below goes one step
                    // up; a tap on the middle value does nothing.
                    if (event.getY() < getHeight() / 2f - textHeight / 2f) {
                        changeValue(wrap(value - step));
                    } else if (event.getY() > getHeight() / 2f + textHeight / 2f) {
                        changeValue(wrap(value + step));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void changeValue(int newValue) {
        // The listener hears only real changes, so a drag that stays on one value fires once.
        if (newValue != value) {
            value = newValue;
            invalidate();
            if (listener != null) {
                listener.onValueChanged(value);
            }
        }
    }
}
