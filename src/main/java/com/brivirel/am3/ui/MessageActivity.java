/*
 * Hosts the session's current message. It checks that the session is on screen, applies the
 * requested orientation, shows a text or graphic dialog fragment under one shared tag, and carries
 * out the actions those dialogs report. handleAction records statistics and tracking events, runs
 * the action by its type, and then closes the session unless the action keeps the message open.
 * messageState is the show request bound from the session; closeSession notifies the session and
 * finishes the activity.
 */
package com.brivirel.am3.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.brivirel.am3.SessionState;
import com.brivirel.am3.core.AdSettings;
import com.brivirel.am3.core.SessionManager;
import com.brivirel.am3.core.SessionTracker;
import com.brivirel.am3.core.UrlUtils;
import com.brivirel.am3.model.ImageResult;
import com.brivirel.am3.model.MessageButton;
import com.brivirel.am3.model.MessageInfo;
import com.brivirel.am3.model.ShowRequest;
import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.model.action.ActionType;
import com.brivirel.am3.model.action.EmailAction;
import com.brivirel.am3.model.action.UrlAction;
import com.brivirel.am3.model.creative.Creative;
import com.brivirel.am3.model.creative.CreativeType;
import com.brivirel.am3.util.AdjustTracker;
import com.brivirel.am3.util.Logger;

import java.util.List;

public class MessageActivity extends FragmentActivity  {
	private ShowRequest messageState;
	private SessionManager session;
	private AdSettings adSettings;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		session = SessionTracker.getInstance().getSession();
		// A session in any state other than ON_SCREEN ends the activity at once, before any dialog
		// is created.
		if ((session == null) || (session.getState() != SessionState.ON_SCREEN)) {
			closeSession();
		}
		else {
		    applyOrientation();

			bindSession(session);
			adSettings = session.getCredentials();

			// With no current creative there is nothing to show. Otherwise a dialog is shown only
			// when no fragment carries the tag, because after a configuration change the fragment
			// manager restores the earlier one.
			if (messageState == null) {
				closeSession();
			}

			else if (!isMessageDialogShown()) {
				showMessageDialog();
			}
		}
	}
	
	private void applyOrientation() {
        // The extra maps 0 to sensor landscape and 1 to sensor portrait. A missing extra reads as
        // -1 and, like any other value, leaves the orientation unspecified.
        switch(getIntent().getIntExtra("orientation", -1)) {
        case 0:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            break;
            
        case 1:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            break;
            
        default:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
	}
	
	
	

	protected void showMessageDialog() {
		FragmentManager fm = getSupportFragmentManager();
		Creative message = getMessage();

		DialogFragment messageFragment = null;
		// Only Text and Graphic creatives get a dialog; for any other type nothing is shown.
		if (message.getCreativeType() == CreativeType.Text) {
			messageFragment = new TextMessageDialog();
		}
		else if (message.getCreativeType() == CreativeType.Graphic) {
			messageFragment = new GraphicMessageDialog();
		}
		
		if (messageFragment != null) {
			messageFragment.show(fm, "message_dialog");
		}
	}
	
	protected void dismissMessageDialog() {
		FragmentManager fm = getSupportFragmentManager();
		DialogFragment messageFragment = (DialogFragment) fm.findFragmentByTag("message_dialog");
		if (messageFragment != null) {
			messageFragment.dismiss();
		}
	}
	
	protected boolean isMessageDialogShown() {
		FragmentManager fm = getSupportFragmentManager();
		DialogFragment messageFragment = (DialogFragment) fm.findFragmentByTag("message_dialog");
		return (messageFragment != null);
	}

	
	@Override
	public void onBackPressed() {
		// super is not called, so Back closes the session only when no dialog is present and
		// otherwise does nothing.
		if (!isMessageDialogShown()) {
			closeSession();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		session = SessionTracker.getInstance().getSession();
		if (session == null) {
			closeSession();
		}
		else {
			bindSession(session);
			// A new intent replaces any dialog on screen with one for the session's newly bound
			// creative.
			if (isMessageDialogShown()) {
				dismissMessageDialog();
			}
			showMessageDialog();
		}
	}
	

	private void bindSession(SessionManager session) {
		messageState = session.getCurrentCreative();
	}

	public MessageInfo getMessageInfo() {
		return messageState.getMessageInfo();
	}
	
	public Creative getMessage() {
		return messageState.getCreative();
	}

	public com.brivirel.am3.model.Action getAction() {
		return messageState.getAction();
	}

	
	protected void closeSession() {
		SessionManager session = SessionTracker.getInstance().getSession();
		if (session != null) {
			session.onMessageClosed();
		}
		
		finish();
	}
	
	
	protected void handleAction(Action action) {
		boolean closeOnComplete = true;
        // For a top-level message, the session counter is recorded only on the first handled
        // action, because processed is set to true further down. Trackers and an event for the
        // creative itself are reported on every call.
        if (!messageState.isNested()) {
        	if (!messageState.isProcessed()) {
                session.getStatisticsStore().recordSession(getMessageInfo().getEvent().getCounterKey());
        	}

        	reportTrackers(getMessage());
            trackEvent(getMessage(), "_1d6b5aac3ee656f48a18fcaae17b5503");
        }
        
		if (action == null) {
    		closeSession();
		}
		else {
	        // Action-level events are sent only for top-level messages and never for Creative
	        // actions, both before and after the action runs.
	        if (!messageState.isNested()
	        		&& action.getType() != ActionType.Creative) {
	            trackEvent(action, "_db0ab7c959c027987ac120a6f8ddf73e");
	        }

	        
			switch (action.getType()) {
			case Close:
				// noop
				break;
			
			case Url:
				openLinkTracked((UrlAction) action);
				break;
				
			case Email:
				sendEmail((EmailAction) action);
				break;

			case Blocking:
				openLinkSilently((UrlAction) action);
				//Does not close message
				closeOnComplete = false;
				break;

			case Creative:
				// If the session agrees to show the nested creative, this activity stays open; if
				// it refuses, the session closes.
				closeOnComplete = !showCreative((Creative) action);
				break;
				
			default:
			}

	        if (!messageState.isNested()
	        		&& action.getType() != ActionType.Creative) {
	        	reportTrackers(action);
	            trackEvent(action, "_1d6b5aac3ee656f48a18fcaae17b5503");
	        }

	        // Marking the request as processed stops later actions on the same message from
	        // recording the session counter again.
	        messageState.setProcessed(true);

	        if (closeOnComplete) {
				closeSession();
			}
		}
	}
	
	protected void handleButton(MessageButton button) {
		if (button == null) {
    		closeSession();
		}
		else {
			handleAction(button.getAction());
		}
	}

	
	private void openLinkTracked(UrlAction action) {
		openLink(action, true);
	}
	
	
	private void sendEmail(EmailAction action) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {action.getRecipient()});
			intent.putExtra(Intent.EXTRA_SUBJECT, action.getSubject());
			intent.putExtra(Intent.EXTRA_TEXT, action.getBody());
	
	        startActivity(intent);
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	

	private boolean showCreative(Creative creative) {
		// A new request is built from the current one with the new creative, no image result,
		// processed cleared and limits skipped; this.messageState itself is left unchanged.
		ShowRequest messageState = new ShowRequest(this.messageState);
		messageState.setCreative(creative);
		messageState.setImageResult((ImageResult) null);
		messageState.setNested(true);
		messageState.setProcessed(false);
		messageState.setSkipLimits(true);
        
        return session.showNestedCreative(messageState);
	}

	
	private void openLinkSilently(UrlAction action) {
		openLink(action, false);
	}

	
	private void openLink(UrlAction action, boolean isTrackLink) {
		String url = action.getUrl();
		// An empty URL is filled first from the message's URL for this action type, then from its
		// default URL. For example, an empty Blocking URL looks up the Blocking entry before
		// falling back to the default.
		if (TextUtils.isEmpty(url)) {
			com.brivirel.am3.model.Action messageDetails = messageState.getAction();
			if (messageDetails.getActionsByType() != null) {
				UrlAction urlAction = (UrlAction) messageDetails.getActionsByType().get(action.getType());
				if (urlAction != null) {
					url = urlAction.getUrl();
				}
			}
			
			if (TextUtils.isEmpty(url)) {
				url = messageDetails.getDefaultUrl();
			}
		}
		
		if (isTrackLink) {
			AdjustTracker.trackUrl(url);
		}
		
		if (!TextUtils.isEmpty(url)) {
			if (UrlUtils.isHandledUri(url)) {
				UrlUtils.dispatchUrl(url);
			}
			else {
		        try {
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            url = url.startsWith("www.") ? "http://" + url : url;
		            intent.setData(Uri.parse(url));
		            startActivity(intent);
		        } catch (Exception ex) {
		        	Logger.logException(ex);
		        }
			}
		}
		else {
			Logger.logWarning("No url to open");
		}
	}

	
	public void trackEvent(Action action, String id) {
    	if (action != null) {
    		session.getStatisticsSender().trackEvent(messageState.getMessageInfo(), action, id);
    	}
    }
	
	private void reportTrackers(Action action) {
		if (action != null) {
			List<String> controls = action.getTrackers();
			if (controls != null) {
				// The action's tracker list decides what is recorded: "click" records an action
				// and "impression" records an impression, both against the message's own action
				// and info rather than the action passed in. A list containing both records both.
				if (controls.contains("click")) {
					session.getStatisticsStore().recordAction(getAction(), getMessageInfo());
				}
				if(controls.contains("impression")) {
					session.getStatisticsStore().recordImpression(getAction(), getMessageInfo());
				}
			}
		}
	}
	
}
