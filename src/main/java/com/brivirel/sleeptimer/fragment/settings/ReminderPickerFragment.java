/*
 * Settings screen for a reminder: a time plus a set of weekdays, both kept in SettingsPrefs. The
 * time is stored as one int of minutes since midnight. It is split into hour and minute for
 * display and joined again when TimePickerDialogFragment returns a choice through onTimeSet, which
 * saves it at once. Weekday choices live in the inherited list. They are written only in onStop,
 * followed by a ReminderService refresh.
 */
package com.brivirel.sleeptimer.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.data.WeekDays;
import com.brivirel.sleeptimer.fragment.dialog.TimePickerDialogFragment;
import com.brivirel.sleeptimer.service.ReminderService;
import com.brivirel.sleeptimer.util.SettingsPrefs;
import com.brivirel.sleeptimer.util.TimeFormat;

public class ReminderPickerFragment extends WeekDaysFragment implements TimePickerDialogFragment.TimeSetListener {

    @Bind(R.id.txtHour)
    public TextView mHourView;

    @Bind(R.id.txtMinute)
    public TextView mMinuteView;

    @Bind(R.id.txtAmPm)
    public TextView mAmPmView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super builds the day list and sets its adapter first. ButterKnife.bind must come before
        // loadSavedTime, because showTime writes to the bound TextViews.
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        getRecyclerView().setNestedScrollingEnabled(false);
        ButterKnife.bind(this, root);

        loadSavedTime();
        // The days are applied after the superclass has set its adapter, so restoreSelection finds
        // the list ready and can repaint visible rows.
        final WeekDays selectedDays = SettingsPrefs.getReminderWeekDaysFresh();
        applyWeekDays(selectedDays);

        // The toolbar is optional in the layout. When present it becomes the action bar with an up
        // button, which requires the host activity to be an AppCompatActivity or the cast throws.
        final Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.pref_title_reminder);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Weekdays are saved when the screen stops rather than on each tap.
        // ReminderService.startRefresh() is called after the write.
        SettingsPrefs.setReminderDays(getSelectedWeekDays());
        ReminderService.startRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reminder_picker;
    }

    private void loadSavedTime() {
        final int time = SettingsPrefs.getReminderTime();
        // Example: a stored 450 is shown as hour 7 (450 / 60) and minute 30 (450 % 60).
        showTime(time / 60, time % 60);
    }

    /**
     * In 12-hour mode, hours 12 to 23 go through TimeFormat.to12Hour and get the PM label, while
     * hours 0 to 11 are shown unchanged with AM. In 24-hour mode the AM/PM view is hidden. Both
     * parts are zero-padded to two digits.
     */
    private void showTime(int hour, final int minute) {
        final boolean is24hFormat = DateFormat.is24HourFormat(App.getInstance());

        if (!is24hFormat) {
            mAmPmView.setVisibility(View.VISIBLE);
            if (hour > 11) {
                hour = TimeFormat.to12Hour(hour);
                mAmPmView.setText(R.string.pm);
            } else {
                mAmPmView.setText(R.string.am);
            }
        } else {
            mAmPmView.setVisibility(View.GONE);
        }
        mHourView.setText(TimeFormat.padTwoDigits(hour));
        mMinuteView.setText(TimeFormat.padTwoDigits(minute));
    }

    @Keep
    @OnClick(R.id.time)
    public void onTimeClick(View v) {
        final TimePickerDialogFragment timeDialog = new TimePickerDialogFragment();
        // The dialog reports back through getTargetFragment(), so without this call onTimeSet
        // would never be reached.
        timeDialog.setTargetFragment(this, 1);
        final Bundle args = new Bundle();
        // The dialog opens on the stored time, in the same minutes-since-midnight form it saves in
        // its own state.
        args.putInt("time", SettingsPrefs.getReminderTime());
        timeDialog.setArguments(args);
        timeDialog.show(getFragmentManager(), "time dialog");
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        // Example: 21:05 is stored as 21 * 60 + 5 = 1265, then shown in the device's 12- or
        // 24-hour format.
        SettingsPrefs.setReminderTime(hour * 60 + minute);
        showTime(hour, minute);
    }
}
