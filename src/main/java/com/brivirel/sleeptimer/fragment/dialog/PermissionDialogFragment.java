/*
 * Shows a two-button dialog whose header and body texts come from string resources, with the app
 * name placed into three of them, and whose buttons are labelled with the platform OK and Cancel
 * strings. Both buttons share one handler, onClick. It reports the choice to the registered
 * Listener and then dismisses the dialog. setListener must be called before a click for the choice
 * to reach anyone. With no listener set, a click only closes the dialog.
 */
package com.brivirel.sleeptimer.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class PermissionDialogFragment extends DialogFragment implements View.OnClickListener {

    private Listener listener;
    private TextView headerTitle;
    private TextView headerMessage;
    private TextView bodyTitle;
    private TextView bodyMessage;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Callback for the host. Exactly one of its methods is called per button press, and only when
     * a listener has been set.
     */
    public interface Listener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Blanks the framework title so only the header texts from the inflated layout show at the
        // top.
        getDialog().setTitle("");

        final View view = inflater.inflate(R.layout.dialog_permission, container, false);

        headerTitle = (TextView) view.findViewById(R.id.header_title);
        headerMessage = (TextView) view.findViewById(R.id.header_message);

        bodyTitle = (TextView) view.findViewById(R.id.body_title);
        bodyMessage = (TextView) view.findViewById(R.id.body_message);

        // String.format fills each format string's placeholder with the app name. The body title
        // is used as written, without formatting.
        headerTitle.setText(String.format(getString(R.string.dialog_header_location_title),
                getString(R.string.app_name)));
        headerMessage.setText(String.format(getString(R.string.dialog_header_location_message),
                getString(R.string.app_name)));

        bodyTitle.setText(getString(R.string.dialog_body_location_title));
        bodyMessage.setText(String.format(getString(R.string.dialog_body_location_message),
                getString(R.string.app_name)));

        positiveButton = (Button) view.findViewById(R.id.positive_btn);
        negativeButton = (Button) view.findViewById(R.id.negative_btn);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // Platform strings are used, so the labels follow the system language without entries of
        // the app's own.
        positiveButton.setText(getResources().getString(android.R.string.ok));
        negativeButton.setText(getResources().getString(android.R.string.cancel));

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Both buttons land here and are told apart by view id. An id matching neither case skips the
     * listener but still dismisses.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.negative_btn:
                    listener.onNegativeClick();
                    break;
                case R.id.positive_btn:
                    listener.onPositiveClick();
                    break;
            }
        }
        // Runs whether or not a listener is set, so every button press closes the dialog after the
        // listener has been told.
        dismiss();
    }
}
