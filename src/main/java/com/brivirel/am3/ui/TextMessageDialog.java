/*
 * Shows a text creative as a non-cancelable alert dialog with up to two buttons, each tied to a
 * MessageButton that is passed back to MessageActivity.handleButton. onCreateDialog sets the
 * title, text and button labels with null listeners; onStart then attaches the real click
 * listeners to the buttons of the created dialog.
 */
package com.brivirel.am3.ui;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.brivirel.am3.core.Am3Sdk;
import com.brivirel.am3.model.MessageButton;
import com.brivirel.am3.model.creative.Creative;
import com.brivirel.am3.model.creative.TextMessage;
import com.brivirel.relaxing.sounds.sleep.timer.R;

import java.util.List;

public class TextMessageDialog
	extends BaseMessageDialog
{
	
	private MessageButton positiveAction;
	private MessageButton negativeAction;

	
	@Override
	protected Creative getMessage() {
		// Calls getTextMessage, which reads the base creative directly, so this override does not
		// call itself.
		return getTextMessage();
	}
	
	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		TextMessage message = getTextMessage();

		AlertDialog.Builder builder;
		if (message == null) {
			setShowsDialog(false);
			dismiss();
			builder = null;
		}
		else {
			setCancelable(false);
	        builder = new AlertDialog.Builder(getActivity(), getThemeResId());
			builder
				.setTitle(message.getTitle())
	    		.setMessage(message.getText())
	    		.setCancelable(false);

			positiveAction = null;
			negativeAction = null;
			
			// An explicit negative button takes priority. The first listed button becomes the
			// positive one, and the second fills the negative slot only if no negative button was
			// given. For example, buttons [A, B] with no negative give A and B, but with negative
			// N they give A and N, and B is dropped.
			negativeAction = message.getNegativeButton();
			if (negativeAction != null) {
				builder.setNegativeButton(negativeAction.getText(), null);
			}
			
			List<MessageButton> buttons = message.getButtons();
			if ((buttons != null) && !buttons.isEmpty()) {
				positiveAction = buttons.get(0);
				builder.setPositiveButton(positiveAction.getText(), null);
				if ((negativeAction == null) && (buttons.size() > 1)) {
					negativeAction = buttons.get(1);
					builder.setNegativeButton(negativeAction.getText(), null);
				}
			}
		}
		
		return (builder != null) ? builder.create() : null;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			bindButtons(dialog);
		}
	}
	
	
	private void bindButtons(AlertDialog dialog) {
		// Listeners set directly on the buttons replace AlertDialog's own handler, so a click does
		// not dismiss the dialog by itself; MessageActivity decides what happens next.
		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

		if (positiveButton != null) {
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button with no matching MessageButton does nothing when clicked.
					if (positiveAction != null) {
						((MessageActivity) getActivity()).handleButton(positiveAction);
					}
				}
			});
		}
		if (negativeButton != null) {
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeAction != null) {
						((MessageActivity) getActivity()).handleButton(negativeAction);
					}
				}
			});
		}
	}

	
	protected TextMessage getTextMessage() {
		return (TextMessage) super.getMessage();
	}

	// Falls back to the activity theme's alert dialog theme when no theme is configured
	private int getThemeResId() {
		int themeId = Am3Sdk.getConfig().getThemeResId();
		if (themeId == 0) {
			TypedValue tv = new TypedValue();
			getActivity().getTheme().resolveAttribute(R.attr.alertDialogTheme, tv, true);
			themeId = tv.resourceId;
		}
		return themeId;
	}
	
}
