/*
 * Item decoration for RecyclerViews with a LinearLayoutManager that reserves room after each item
 * and draws the theme's list divider there. getItemOffsets and onDraw both ask the layout manager
 * for its orientation: vertical lists get a divider below each child, horizontal ones to its
 * right. A divider missing from the theme disables both steps.
 */
package com.brivirel.sleeptimer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration
        extends RecyclerView.ItemDecoration {
    /**
     * Resolves the platform listDivider drawable from the context's theme.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    /**
     * Child indices, not adapter positions, of a range the vertical pass skips; the range applies
     * only while both are set, and -1 turns it off.
     */
    private int firstIndex = -1;
    private int lastIndex = -1;

    /**
     * Inset in pixels added to the divider's start edge: left for vertical lists, top for
     * horizontal ones.
     */
    private final int dividerPadding;

    public DividerDecoration(Context context, int padding) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();

        dividerPadding = padding;
    }

    public DividerDecoration(Context context) {
        this(context, 0);
    }

    private int getOrientation(RecyclerView parent) {
        // Any other layout manager fails the cast and is reported as IllegalStateException.
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } catch (ClassCastException e) {
            throw new IllegalStateException(
                    "DividerDecoration can only be used with a LinearLayoutManager.", e);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        if (divider == null) {
            return;
        }
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (firstIndex != -1 && lastIndex != -1 && i >= firstIndex && i <= lastIndex)
                continue;
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The divider starts past the child's bottom margin; a child ending at 300 with an 8
            // px margin and a 2 px divider gives bounds from 308 to 310.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left + dividerPadding, top, right, bottom);
            // Shifting the canvas by the child's translationY keeps the divider attached to items
            // that are mid-animation; save and restore undo the shift for the next child.
            if (ViewCompat.getTranslationY(child) == 0.0F) {
                divider.draw(canvas);
            } else {
                canvas.save();
                canvas.translate(0.0F, ViewCompat.getTranslationY(child));
                divider.draw(canvas);
                canvas.restore();
            }
        }
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top + dividerPadding, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Space below each item equals the divider's intrinsic height, matching where
            // drawVertical paints it.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
