/*
 * Gives every RecyclerView cell the same dimension resource on all four sides.
 */
package com.brivirel.sleeptimer.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same spacing around every cell of a grid.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingItemDecoration(Context context, @DimenRes int spacingRes) {
        spacing = context.getResources().getDimensionPixelSize(spacingRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets add up between neighbours: with 8px spacing, cells are 16px apart and 8px
        // from the edges.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
