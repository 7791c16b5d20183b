/*
 * Dialog for renaming a playlist. show packs the playlist id and current name into the fragment
 * arguments. onCreateDialog builds an alert around a prefilled text field, and OK passes a changed
 * name to SleepTimerController.renameTimer. Holding the values in arguments lets them survive the
 * fragment being recreated.
 */
package com.brivirel.sleeptimer.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.manager.SleepTimerController;

public class RenamePlaylistDialogFragment extends DialogFragment {

  /**
   * Assigned in onCreateDialog and read later by the OK handler.
   */
  EditText nameEditText;

  public static void show(FragmentManager manager, long playlistId, String name) {
    RenamePlaylistDialogFragment dialog = new RenamePlaylistDialogFragment();
    Bundle args = new Bundle();

    args.putLong("playlistId", playlistId);
    args.putString("playlistName", name);

    dialog.setArguments(args);
    // The tag rename_playlist identifies this dialog within the fragment manager.
    dialog.show(manager, "rename_playlist");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View dialogView = View.inflate(getActivity(), R.layout.dialog_rename, null);
    nameEditText = (EditText) dialogView.findViewById(R.id.edtName);

    final long id = getArguments().getLong("playlistId");
    final String prevName = getArguments().getString("playlistName");

    nameEditText.setText(prevName);
    // Puts the cursor after the last character of the prefilled name.
    nameEditText.setSelection(nameEditText.getText().length());

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setView(dialogView)
        .setTitle(R.string.title_rename_dialog)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          String newName = nameEditText.getText().toString();
          // The comparison is exact and case-sensitive; for example, renaming "Rain" to "rain" is
          // passed on. There is no trimming or empty check before renameTimer.
          if (!newName.equals(prevName)) {
            SleepTimerController.getInstance().renameTimer(id, newName);
          }
        })
        .setNegativeButton(android.R.string.cancel, null);

    return builder.create();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    final Dialog dialog = getDialog();
    if (null != dialog) {
      final Window window = dialog.getWindow();
      if (null != window) {
        // Requests the soft keyboard as the dialog window appears, so typing can start
        // immediately.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      }
    }
  }
}
