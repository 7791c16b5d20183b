/*
 * Connects a MainFragment's ten view fields to the views found in the given source and routes
 * clicks on six views to the fragment's handler methods. bind looks up each view through the
 * finder, assigns it to its field, and attaches a click listener where a handler exists. unbind
 * clears the same ten fields and leaves the listeners on the views.
 */
package com.brivirel.sleeptimer.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The same local is reused for each lookup. Every lookup is required, and the description
        // string names the field or method that needs the view, so a missing id fails with that
        // text.
        View view;
        view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
        // castView converts the found view to the declared type of the target field.
        target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'");
        target.appBarLayout = finder.castView(view, R.id.appbar, "field 'appBarLayout'");
        view = finder.findRequiredView(source, R.id.timerArea, "field 'timerArea'");
        target.timerArea = finder.castView(view, R.id.timerArea, "field 'timerArea'");
        view = finder.findRequiredView(source, R.id.vpPicker, "field 'vpPicker'");
        target.vpPicker = finder.castView(view, R.id.vpPicker, "field 'vpPicker'");
        view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'onFabClick'");
        target.fab = finder.castView(view, R.id.fab, "field 'fab'");
        // ButterKnife's debouncing listener ignores a repeated click that arrives before the first
        // one has been handled, so a double tap calls onFabClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFabClick();
            }
        });
        view = finder.findRequiredView(source, R.id.btnFavorite, "field 'favoriteBtn' and method 'onFavoriteClick'");
        target.favoriteBtn = finder.castView(view, R.id.btnFavorite, "field 'favoriteBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFavoriteClick();
            }
        });
        view = finder.findRequiredView(source, R.id.btnPlayPause, "field 'playPauseBtn' and method 'onPlayPauseClick'");
        target.playPauseBtn = finder.castView(view, R.id.btnPlayPause, "field 'playPauseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPlayPauseClick();
            }
        });
        view = finder.findRequiredView(source, R.id.dim, "field 'dim' and method 'onDimClick'");
        target.dim = finder.castView(view, R.id.dim, "field 'dim'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDimClick();
            }
        });
        view = finder.findRequiredView(source, R.id.viewPlayerOverlay, "field 'playerOverlayView'");
        // The field is a plain View, so no cast is needed.
        target.playerOverlayView = view;
        // btnTimer and btnPickerDone have no field on the fragment; they are only looked up so
        // that a click listener can be attached.
        view = finder.findRequiredView(source, R.id.btnTimer, "method 'onTimerClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTimerClick();
            }
        });
        view = finder.findRequiredView(source, R.id.btnPickerDone, "method 'onTimerDoneClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTimerDoneClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tabLayout = null;
        target.viewPager = null;
        target.appBarLayout = null;
        target.timerArea = null;
        target.vpPicker = null;
        target.fab = null;
        target.favoriteBtn = null;
        target.playPauseBtn = null;
        target.dim = null;
        target.playerOverlayView = null;
    }
}
