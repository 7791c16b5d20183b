/*
 * Builds an AlertDialog around an AlarmTimePicker and hands the chosen hour and minute to the
 * target fragment when OK is pressed. The time travels as one int, hour * 60 + minute, under the
 * key "time". It comes from saved state after recreation, otherwise from the arguments.
 * onSaveInstanceState writes the picker's current value back in the same form. The target fragment
 * must implement TimeSetListener, or the choice is dropped.
 */
package com.brivirel.sleeptimer.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.util.TimeFormat;
import com.brivirel.sleeptimer.view.picker.AlarmTimePicker;

public class TimePickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Receives the hour in the form returned by getSelectedTime, plus the picker's minute.
     */
    public interface TimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    private AlarmTimePicker timePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View time = View.inflate(getActivity(), R.layout.dialog_time_picker, null);
        timePicker = (AlarmTimePicker) time.findViewById(R.id.picker);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(time)
                .setPositiveButton(android.R.string.ok, this)
                .setTitle(R.string.title_time_dialog);

        // Saved state is checked before the arguments, so after a rotation the picker keeps what
        // the user had dialled rather than the starting value. With neither present, the picker
        // keeps its own initial time.
        if (savedInstanceState != null) {
            final int restoredTime = savedInstanceState.getInt("time", 0);
            timePicker.setTime(restoredTime);
        } else {
            final Bundle arguments = getArguments();
            if (arguments != null) {
                final int initialTime = arguments.getInt("time", 0);
                timePicker.setTime(initialTime);
            }
        }

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Example: 14:30 is stored as 14 * 60 + 30 = 870, the same encoding the caller passes in
        // the arguments.
        outState.putInt("time", getSelectedTime() * 60 + timePicker.getMinute());
    }

    /**
     * In 12-hour mode, the picker's hour and its AM/PM flag go through TimeFormat.to24Hour. In
     * 24-hour mode the hour is returned as it stands.
     */
    private int getSelectedTime() {
        int hour = timePicker.getHour();
        if (!timePicker.is24Hour()) {
            hour = TimeFormat.to24Hour(hour, timePicker.isAm());
        }
        return hour;
    }

    /**
     * Only the positive button is given this listener, so the which argument is not checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment parent = getTargetFragment();
        if (parent != null && parent instanceof TimeSetListener) {
            ((TimeSetListener) parent).onTimeSet(getSelectedTime(), timePicker.getMinute());
        }
    }
}
