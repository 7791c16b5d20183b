/*
 * Two-row vertical wheel that picks AM or PM by scroll offset: scrollY 0 centers AM, scrollY equal
 * to textHeight centers PM, and scrollTo clamps to that range. Drags move the offset directly,
 * taps animate to the other value with snapScroller, and releases settle through snapToNearest on
 * the decelerating scroller. computeScroll advances whichever scroller is running and refreshes
 * each label's DrawState, which onDraw uses to scale and fade the label by its distance from the
 * center. The listener fires only when a settled selection differs from the last one reported.
 */
package com.brivirel.sleeptimer.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Scroller;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.view.ViewUtils;

public class AmPmPicker extends View {

    /**
     * Per-label drawing values, recomputed from the scroll offset in updateDrawState.
     */
    private DrawState amState = new DrawState();
    private DrawState pmState = new DrawState();

    private Paint paint;

    private int textWidth;
    private int textHeight;

    private int touchSlop;
    private float downY;
    private float lastY;

    private int touchState = OnScrollListener.SCROLL_STATE_IDLE;

    private String amText;
    private String pmText;

    private int selectedIndex;
    /**
     * Starts at -1 so the first settled selection always notifies.
     */
    private int lastSelectedIndex = -1;

    private Scroller scroller;
    private Scroller snapScroller;
    /**
     * Last scroller position already applied; computeScroll adds only the step since it, because
     * both scrollers run from 0 rather than from the current scroll offset.
     */
    private int flingOffset;

    private OnAmPmChangedListener listener;

    public AmPmPicker(Context context) {
        this(context, null);
    }

    public AmPmPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmPmPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.Picker, defStyle, 0);

        float textSize = typedArray.getDimension(0, 0);

        typedArray.recycle();

        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(res.getColor(R.color.pickerTextColor));
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(res.getString(R.string.fontFamily_roboto_medium), Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);

        amText = res.getString(R.string.am);
        pmText = res.getString(R.string.pm);

        setWillNotDraw(false);
        measureText();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        scroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));
        snapScroller = new Scroller(getContext(), null, true);
    }

    public void setOnAmPmChangedListener(OnAmPmChangedListener l) {
        listener = l;
    }

    /**
     * Bottom of the middle text row: with a measured height of 120 and textHeight 40 this gives
     * 80.
     */
    public int getSelectorBottom() {
        return getMeasuredHeight() / 2 + textHeight / 2;
   }

    public boolean isAm() {
        return selectedIndex == 0;
    }

    public void setAmPm(boolean am) {
        // Jumps straight to the end position with no animation and no listener call.
        if (am) {
            scrollTo(0, 0);
        } else {
            scrollTo(0, textHeight);
        }
        // Also right before the first measure, which updateDrawState waits for.
        selectedIndex = am ? 0 : 1;

        updateDrawState();

        invalidate();
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        measureText();
        updateDrawState();
    }

    private void measureText() {
        Rect rect = new Rect();

        paint.getTextBounds(amText, 0, amText.length(), rect);
        paint.getTextBounds(pmText, 0, pmText.length(), rect);

        // Row height comes from font metrics, not from the text bounds, so both labels share one
        // row pitch; the width is that of the wider label.
        textHeight = (int) (paint.descent() - paint.ascent());
        textWidth = (int) Math.max(paint.measureText(amText), paint.measureText(pmText));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three rows tall, so the centered label has a row of room above and below.
        setMeasuredDimension(ViewUtils.resolveSize(widthMeasureSpec, textWidth + getPaddingLeft() + getPaddingRight()),
                ViewUtils.resolveSize(heightMeasureSpec, textHeight * 3));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDrawState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAlpha(amState.alpha);

        canvas.save();
        // Canvas scaling is about the origin, so the stored x and y were divided by the scale
        // beforehand to keep the label at its intended spot.
        canvas.scale(amState.scaleX, amState.scaleY);
        canvas.drawText(amText, amState.x, amState.y, paint);
        canvas.restore();

        paint.setAlpha(pmState.alpha);

        canvas.save();
        canvas.scale(pmState.scaleX, pmState.scaleY);
        canvas.drawText(pmText, pmState.x, pmState.y, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float y = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downY = y;

                // Only the decelerating scroller is stopped; a running tap animation continues.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }

                if (touchState != OnScrollListener.SCROLL_STATE_IDLE) {
                    setTouchState(OnScrollListener.SCROLL_STATE_IDLE);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (touchState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && Math.abs(y - downY) >= touchSlop) {
                    setTouchState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }

                if (touchState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Moving the finger up raises scrollY and brings PM toward the center.
                    scrollTo(0, (int) (getScrollY() + (lastY - y)));
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release within the touch slop and before the tap timeout counts as a tap; any
                // other release, including a cancel, settles on the nearest row.
                if (Math.abs(y - downY) < touchSlop && (event.getEventTime() - event.getDownTime()) < ViewConfiguration.getTapTimeout()) {
                    onTap(y);
                } else {
                    snapToNearest();
                }

                setTouchState(OnScrollListener.SCROLL_STATE_IDLE);

                break;
        }

        // Updated after every event, so the first drag step is measured from the ACTION_DOWN
        // position.
        lastY = event.getY();

        return true;
    }

    private void setTouchState(int touchState) {
        this.touchState = touchState;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(Math.min(y, textHeight), 0));
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Draw state is refreshed on every scroll pass, including manual drags where no scroller
        // runs.
        updateDrawState();

        Scroller scroller;

        // The decelerating scroller takes priority when both are running.
        if (!this.scroller.isFinished()) {
            scroller = this.scroller;
        } else if (!snapScroller.isFinished()) {
            scroller = snapScroller;
        } else {
            return;
        }

        scroller.computeScrollOffset();

        int readyY = scroller.getCurrY();

        if (flingOffset == 0) {
            flingOffset = scroller.getStartY();
        }

        scrollTo(0, getScrollY() + (readyY - flingOffset));

        flingOffset = readyY;

        if (scroller.isFinished()) {
            onScrollFinished(scroller);
        } else {
            invalidate();
        }
    }

    private void onScrollFinished(Scroller scroller) {
        // A finished tap animation is followed by a snap, which notifies once aligned; a finished
        // settle notifies directly.
        if (scroller != this.scroller) {
            snapToNearest();
        } else {
            notifyChanged();
        }
    }

    private void updateDrawState() {
        if (getMeasuredHeight() == 0) {
            return;
        }

        // Rounds to the nearest row: with textHeight 40, scrollY 19 gives 0 (AM) and scrollY 20
        // gives 1 (PM).
        selectedIndex = (getScrollY() + textHeight / 2) / textHeight;

        // Fraction equals scrollY / textHeight within the clamped range: scrollY 0 gives 0, 20
        // gives 0.5, 40 gives 1.
        float fraction = (float) ((getScrollY() - textHeight / 2) % textHeight + textHeight / 2) / textHeight;

        float x = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        float y = getMeasuredHeight() / 2;

        // Half the sum of descent and the negative ascent; subtracting it centers the text
        // vertically on y, and it is scaled along with the text.
        float widthOffset = (paint.descent() + paint.ascent()) / 2;

        // AM
        amState.x = x;
        amState.scaleX = (float) Math.pow(0.9f, fraction);
        amState.scaleY = amState.scaleX;
        amState.y = y - widthOffset * amState.scaleY;
        amState.x /= amState.scaleX;
        amState.y /= amState.scaleY;
        // At fraction 0 alpha is 255; at fraction 1 it is 0.15 * 255, truncated to 38; PM uses the
        // complementary fraction.
        amState.alpha = (int) (Math.pow(0.15f, fraction) * 255);

        fraction = 1 - fraction;

        // PM
        pmState.x = x;
        pmState.scaleX = (float) Math.pow(0.9f, fraction);
        pmState.scaleY = pmState.scaleX;
        pmState.y = y + textHeight - widthOffset * pmState.scaleY;
        pmState.x /= pmState.scaleX;
        pmState.y /= pmState.scaleY;
        pmState.alpha = (int) (Math.pow(0.15f, fraction) * 255);
    }

    private void snapToNearest() {
        // Example with textHeight 40: scrollY 30 gives remainder 30, above 20, so delta +10 ends
        // on PM; scrollY 15 gives delta -15 and ends on AM; exactly 20 goes to AM.
        int remainder = getScrollY() % textHeight;

        if (remainder != 0) {
            int delta = Math.abs(remainder) > textHeight / 2 ? textHeight - remainder : remainder * -1;
            flingOffset = 0;
            scroller.startScroll(0, 0, 0, delta, 800);
            invalidate();
        } else {
            notifyChanged();
        }
    }

    private void onTap(float y) {
        // Any tap toggles to the other value; the tap position is not used.
        if (selectedIndex == 1) {
            animateTo(true);
        } else if (selectedIndex == 0) {
            animateTo(false);
        }
    }

    public void animateTo(boolean am) {
        flingOffset = 0;

        if (am) {
            // A full row in either direction over 300 ms; scrollTo clamping stops it at the ends.
            snapScroller.startScroll(0, 0, 0, -textHeight, 300);
        } else {
            snapScroller.startScroll(0, 0, 0, textHeight, 300);
        }

        this.invalidate();
    }

    private void notifyChanged() {
        // Repeated settles on the same value are not reported again.
        if (lastSelectedIndex != selectedIndex) {
            lastSelectedIndex = selectedIndex;

            if (listener != null) {
                listener.onAmPmChanged();
            }
        }
    }

    private static class DrawState {
        public float x;
        public float y;
        public float scaleX;
        public float scaleY;
        public int alpha;
    }

    public interface OnAmPmChangedListener {
        void onAmPmChanged();
    }
}
