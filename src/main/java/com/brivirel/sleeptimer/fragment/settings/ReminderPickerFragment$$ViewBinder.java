/*
 * Butter Knife binder for ReminderPickerFragment. bind looks up the three time TextViews by id,
 * failing with the quoted field name if a view is missing or of the wrong type. It also sends
 * clicks on the time view to onTimeClick. unbind clears only the three fields; the click listener
 * stays on its view.
 */
package com.brivirel.sleeptimer.fragment.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class ReminderPickerFragment$$ViewBinder<T extends ReminderPickerFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        target.mHourView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtHour, "field 'mHourView'"), R.id.txtHour, "field 'mHourView'");
        target.mMinuteView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtMinute, "field 'mMinuteView'"), R.id.txtMinute, "field 'mMinuteView'");
        target.mAmPmView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txtAmPm, "field 'mAmPmView'"), R.id.txtAmPm, "field 'mAmPmView'");
        View view;
        view = finder.findRequiredView(source, R.id.time, "method 'onTimeClick'");
        // DebouncingOnClickListener ignores further clicks until the next frame, so a quick double
        // tap calls onTimeClick once and opens one dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View clicked
            ) {
                target.onTimeClick(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mHourView = null;
        target.mMinuteView = null;
        target.mAmPmView = null;
    }
}
