/*
 * Tints a RatingBar's progress drawable with a single color. The color starts as the theme's
 * colorAccent and is replaced by the ao_rating_color XML attribute when the view is inflated with
 * one. On API 21 and up, applyTint uses Drawable.setTint; on older releases it uses an SRC_ATOP
 * color filter on a mutated copy of the drawable.
 */
package com.mopub.nativeads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RatingBar;

import com.brivirel.ads.advertiser.nativead.R;

/**
 * Класс стандартного рейтинг-бара, который может окрашиваться в необходимый цвет 
 */
public class NativeRatingBar extends RatingBar {

    /**
     * BLACK is only the initial value: each constructor overwrites it through resolveAccentColor.
     */
    private int ratingColor = Color.BLACK;

    public NativeRatingBar(Context context) {
        super(context);

        // Without an AttributeSet, the theme's accent is the only color source.
        resolveAccentColor(context);
        applyTint();

    }

    public NativeRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);

        applyTint();
    }

    public NativeRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);

        applyTint();
    }

    @TargetApi(21)
    public NativeRatingBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs);

        applyTint();
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        resolveAccentColor(context);

        // The accent is resolved first so that getColor falls back to it when ao_rating_color is
        // absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NativeRatingBar);
        ratingColor = a.getColor(R.styleable.NativeRatingBar_ao_rating_color, ratingColor);
        a.recycle();

        applyTint();
    }

    private void resolveAccentColor(Context context) {
        TypedValue colorAccentValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, colorAccentValue, true);

        // If the theme does not resolve colorAccent, data keeps the TypedValue default of 0, which
        // is a fully transparent color.
        ratingColor = colorAccentValue.data;
    }

    private void applyTint() {
        // Drawable.setTint exists only from API 21. mutate() gives this bar its own drawable
        // state, so the filter does not recolor other bars that share the drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Drawable progressDrawable = getProgressDrawable();
                if (progressDrawable != null) {
                    progressDrawable = progressDrawable.mutate();
                    progressDrawable.setColorFilter(ratingColor, PorterDuff.Mode.SRC_ATOP);
                    setProgressDrawable(progressDrawable);
                }
            }
            catch (Exception e) {
                // A failure is only logged, and the bar keeps its untinted drawable.
                if (Log.isLoggable("Advertiser", Log.ERROR)) {
                    Log.e("Advertiser", e.getMessage(), e);
                }
            }
        }
        else {
            // mutate() again keeps the tint from leaking into other views that share the same
            // drawable state.
            getProgressDrawable().mutate().setTint(ratingColor);
        }
    }

}
