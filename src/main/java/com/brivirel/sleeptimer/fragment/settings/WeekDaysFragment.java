/*
 * A seven-row weekday checklist built on SelectionListFragment in multi-selection mode, starting
 * at the locale's first day of the week. List positions 0 to 6 and Calendar day numbers 1 to 7
 * (SUNDAY is 1) are converted both ways through firstDayOffset. The base class tracks positions,
 * while subclasses exchange WeekDays objects through applyWeekDays and getSelectedWeekDays.
 * Subclasses must supply the layout through getLayoutId.
 */
package com.brivirel.sleeptimer.fragment.settings;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.data.WeekDays;
import com.brivirel.sleeptimer.view.holder.CheckableViewHolder;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public abstract class WeekDaysFragment extends SelectionListFragment {

    /**
     * Calendar's first day of the week minus 1, for example 0 for a Sunday-first locale and 1 for
     * Monday-first. It is set in onCreateView, so conversions made before then use 0.
     */
    private int firstDayOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, root);

        firstDayOffset = Calendar.getInstance().getFirstDayOfWeek() - 1;
        // false selects multi-selection, so any number of days can be checked.
        setAdapter(new DayAdapter(), false);

        return root;
    }

    /**
     * Disabled days are left out, so the selection becomes exactly the enabled days. This must run
     * after onCreateView, when the adapter is in place.
     */
    protected void applyWeekDays(WeekDays days) {
        List<Integer> selectedPositions = new LinkedList<>();
        for (WeekDays.Day day : days) {
            if (day.enabled) {
                selectedPositions.add(fromCalendarDay(day.number));
            }
        }
        restoreSelection(selectedPositions);
    }

    /**
     * A fresh WeekDays is built and only the selected days are enabled on it. The rest keep
     * whatever a new WeekDays holds.
     */
    protected WeekDays getSelectedWeekDays() {
        final List<Integer> weekDaySelection = getSelectedPositions();

        WeekDays selectedWeekDays;
        if (weekDaySelection == null) {
            selectedWeekDays = new WeekDays();
        } else {
            selectedWeekDays = new WeekDays();
            for (int pos : weekDaySelection) {
                selectedWeekDays.setDayEnabled(toCalendarDay(pos), true);
            }
        }
        return selectedWeekDays;
    }

    /**
     * Example with a Monday-first week (offset 1): position 0 gives 2 (MONDAY), and position 6
     * gives 8, wrapped to 1 (SUNDAY).
     */
    private int toCalendarDay(int weekDayPosition) {
        int day = firstDayOffset + weekDayPosition + 1;
        if (day > 7) {
            day = day - 7;
        }
        return day;
    }

    /**
     * Inverse of toCalendarDay. Example with offset 1: SUNDAY (1) gives -1, wrapped to 6 (the last
     * row), and MONDAY (2) gives 0.
     */
    private int fromCalendarDay(int calendarDay) {
        int pos = calendarDay - firstDayOffset - 1;
        if (pos < 0) {
            pos += 7;
        }
        return pos;
    }

    private class DayAdapter extends RecyclerView.Adapter<DayViewHolder> {

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDayHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            bindDay(holder, position);
        }

        @Override
        public int getItemCount() {
            return 7;
        }

        public DayViewHolder createDayHolder(ViewGroup parent, int viewType) {
            final View root = LayoutInflater.from(parent.getContext())
                    .inflate(com.brivirel.relaxing.sounds.sleep.timer.R.layout.li_day_selection, parent, false);
            return new DayViewHolder(root);
        }

        public void bindDay(DayViewHolder holder, int position) {
            // The row position is turned into a Calendar day first, so the labels follow the
            // locale's week order.
            final int calDay = toCalendarDay(position);
            int labelId;

            switch (calDay) {
                case Calendar.SUNDAY:
                    labelId = com.brivirel.relaxing.sounds.sleep.timer.R.string.sunday;
                    break;
                case Calendar.MONDAY:
                    labelId = com.brivirel.relaxing.sounds.sleep.timer.R.string.monday;
                    break;
                case Calendar.TUESDAY:
                    labelId = com.brivirel.relaxing.sounds.sleep.timer.R.string.tuesday;
                    break;
                case Calendar.WEDNESDAY:
                    labelId = com.brivirel.relaxing.sounds.sleep.timer.R.string.wednesday;
                    break;
                case Calendar.THURSDAY:
                    labelId = com.brivirel.relaxing.sounds.sleep.timer.R.string.thursday;
                    break;
                case Calendar.FRIDAY:
                    labelId = com.brivirel.relaxing.sounds.sleep.timer.R.string.friday;
                    break;
                case Calendar.SATURDAY:
                // Any value other than SUNDAY through FRIDAY gets the Saturday label.
                default:
                    labelId = com.brivirel.relaxing.sounds.sleep.timer.R.string.saturday;
                    break;
            }

            holder.label.setText(labelId);
        }
    }

    /**
     * The checked state lives only on the CheckBox. SelectionListFragment sets it through
     * setChecked on each bind and tap.
     */
    private static class DayViewHolder extends CheckableViewHolder {

        CheckBox  checkBox;
        TextView label;

        @Override
        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        public DayViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            label = (TextView) view.findViewById(R.id.text);
        }
    }
}
