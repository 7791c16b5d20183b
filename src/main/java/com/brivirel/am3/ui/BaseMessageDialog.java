/*
 * Supplies the creative currently held by the active session to the message dialogs that extend
 * it, and keeps the search key from acting while a dialog is up. onCreate reads the session's
 * current show request once; subclasses reach it through getMessage and getMessageState, and
 * onStart swaps in a window callback that blocks search.
 */
package com.brivirel.am3.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.Window;

import com.brivirel.am3.core.SessionManager;
import com.brivirel.am3.core.SessionTracker;
import com.brivirel.am3.model.ShowRequest;
import com.brivirel.am3.model.creative.Creative;

public class BaseMessageDialog extends DialogFragment {

	private ShowRequest message;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SessionManager session = SessionTracker.getInstance().getSession();
		if (session != null) {
			// Stays null when no session exists; getMessage then returns null, which subclasses
			// treat as nothing to show.
			message = session.getCurrentCreative();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		disableSearch();
	}


	protected Creative getMessage() {
		return (message == null) ? null : message.getCreative();
	}
	
	protected ShowRequest getMessageState() {
		return message;
	}
	
	
	private void disableSearch() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window dialogWindow = dialog.getWindow();
			if (dialogWindow != null) {
				Window.Callback oldCallback = dialogWindow.getCallback();
				WindowCallbackWrapper searchCompatCallback = new WindowCallbackWrapper(oldCallback) {

					@Override
					public boolean onSearchRequested() {
						return false;
					}
				};
				dialogWindow.setCallback(searchCompatCallback);
			}
		}
	}
	
}
