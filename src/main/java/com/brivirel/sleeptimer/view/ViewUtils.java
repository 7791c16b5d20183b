/*
 * Shared view helpers: the system display density captured at class load and a measure-spec
 * resolver.
 */
package com.brivirel.sleeptimer.view;

import android.content.res.Resources;
import android.view.View;

public class ViewUtils {
    public static final float density = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Picks a size from a parent's measure spec: UNSPECIFIED keeps the content size, AT_MOST caps
     * it (spec 500 with content 620 gives 500), EXACTLY uses the spec size.
     */
    public static int resolveSize(int measureSpec, int contentSize) {
        int result;
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.UNSPECIFIED:
                result = contentSize;
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(specSize, contentSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

}
