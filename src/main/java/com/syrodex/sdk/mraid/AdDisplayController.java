/*
 * Connects one MraidCreativeView to the SDK's broadcast events. The constructor reads the ad's
 * HTML, request URL, size and two broadcast ids from a Bundle. Callbacks from the view are turned
 * into named events sent through EventBroadcaster under broadcastId. onDestroy starts a report
 * flow that shows a StatusDialog as a ReportBroadcastReceiver reports progress, and destroy cleans
 * up the view and unregisters that receiver. resize and show act on the view built by getView, so
 * getView must run first.
 */
package com.syrodex.sdk.mraid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrodex.sdk.AdController;
import com.syrodex.sdk.EventBroadcaster;
import com.syrodex.sdk.ReportBroadcastReceiver;
import com.syrodex.sdk.ReportCallback;
import com.syrodex.sdk.widget.StatusDialog;
import com.syrodex.util.Logger;

public class AdDisplayController implements AdView, MraidCreativeView.Listener{
	private Context context;
	private MraidCreativeView webView;
	private boolean isInterstitial = false;
	private AdController.Listener adListener;
	/**
	 * Stays -1 when the bundle has no "broadcastid"; every event below is still sent with that
	 * value.
	 */
	private long broadcastId = -1;
	private long adIssueBroadcastId = -1;
	private String htmlContent,requestUrl;
	private TouchGesture listener;
	/**
	 * Fall back to 320 by 480 when the bundle has no "width" or "height".
	 */
	private int adWidth,adHeight;
	
	private StatusDialog reportDialog;
	private ReportBroadcastReceiver reportDialogController;
		
	public  AdDisplayController(Context context, AdController.Listener adListener,
			TouchGesture listener, boolean isInterstitial, Bundle instanceData) {
		super();
		this.context = context;
		this.adListener = adListener;
		this.listener = listener;
		this.isInterstitial = isInterstitial;
		readBundle(instanceData);
	}
	
	@Override
	public View getView() {
		// Each call builds a new view and replaces the field, so resize, show and destroy act on
		// the latest view returned.
		createWebView();
		return webView;
	}

	@Override
	public void resize(){
		// Reloads the stored HTML and request URL at the size read from the bundle.
		webView.resize(htmlContent, requestUrl, adWidth, adHeight);
	}
	
	@Override
	public void show() {
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void destroy() {
		destroyWebView();
		webView = null;

		// The receiver exists only after onDestroy has started a report, so destroy also works
		// when no report was made.
		if(reportDialogController != null){
			reportDialogController.unregister(reportDialogController);
			reportDialogController = null;
		}
		
	}

	@Override
	public boolean isReady() {
		// Reports ready without checking whether the creative has loaded.
		return true;
	}

	private void createWebView(){
		// Passes this as the view's listener, which routes its callbacks to the methods below; the
		// attribute set is null.
		this.webView = new MraidCreativeView(this.context,null, this, 
				this.adListener,	this.listener,  isInterstitial );
	}
	
	private void destroyWebView(){
		if(webView != null){
			webView.cleanup();
		}
	}
	
	private void readBundle(Bundle bundle){
		// The bundle must be non-null. getString yields null for a missing key, while getLong and
		// getInt use the given defaults.
		broadcastId = bundle.getLong("broadcastid",-1);
		adIssueBroadcastId = bundle.getLong("adissuebroadcastid",-1);
		htmlContent = bundle.getString("html");
		requestUrl = bundle.getString("requrl");
		adWidth = bundle.getInt("width", 320);
		adHeight = bundle.getInt("height", 480);
	}
	
	/**
	 * Each callback casts context to Activity and touches the dialog only while that activity is
	 * not finishing.
	 */
	private void startReporting(){
		// with a callback to notify the end of reporting and act accordingly
		ReportCallback r = new ReportCallback() {
			@Override
			public void onReportStarted(){
				if (!((Activity) context).isFinishing()) {
					reportDialog = new StatusDialog(context, 5);
					reportDialog.setText("Reporting Creative");
					reportDialog.show();
				}
			}
			@Override
			public void onReportSent(){
				if (!((Activity) context).isFinishing()) {
					// Once the report ends, the dialog can be dismissed with back or an outside
					// touch. Sent uses state 2 and failed uses state 1.
					reportDialog.setCancelable(true);
					reportDialog.setCanceledOnTouchOutside(true);
					reportDialog.setText("Report Sent").setState(2);
				}
			}
			
			@Override
			public void onReportFailed(){
				if (!((Activity) context).isFinishing()) {
					reportDialog.setCancelable(true);
					reportDialog.setCanceledOnTouchOutside(true);
					reportDialog.setText("Report Failed").setState(1);
				}
			}				
		};
		// The receiver is tied to adIssueBroadcastId, not broadcastId, so report results use a
		// separate id from the ad events.
		reportDialogController = new ReportBroadcastReceiver(r, adIssueBroadcastId);
		reportDialogController.register(reportDialogController, context);
	}
	
	@Override
	public void onReady() {
		// The same ready callback means "displayed" for an interstitial and "finished loading" for
		// a banner.
		if(isInterstitial){
			EventBroadcaster.send(context, broadcastId,
					"on_mediator_did_displayed_ad");
		}else{
			EventBroadcaster.send(context, broadcastId,
					"on_mediator_did_finish_loading_ad");
		}
	}

	@Override
	public void onViewable(boolean isViewable) {
		
	}

	@Override
	public void onClose() {
		
	}

	@Override
	public void onBrowserStateChanged(boolean state) {
		// The state flag is ignored, so this sends the same event as onShow.
		EventBroadcaster.send(context, broadcastId,
				"on_mediator_did_present_full_screen_ad");
	}

	@Override
	public void onCloseChanged(boolean value) {
		EventBroadcaster.send(context, broadcastId,
				"on_mediator_will_dismiss_full_screen_ad");
	}

	@Override
	public void onCustomCloseChange(boolean value) {
		EventBroadcaster.send(context, broadcastId,
				"on_mediator_did_dismiss_full_screen_ad");
	}

	@Override
	public void onInterstitialDismissed() {
		EventBroadcaster.send(context, broadcastId,
				"on_mediator_did_dismiss_interstitial_ad");
		// The cast fails when context is not an Activity. That exception is swallowed, and its
		// trace is printed only in verbose mode.
		try{
			((Activity) context).finish();
		}catch(Exception e){
			if(Logger.isVerbose()){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDismiss() {
		EventBroadcaster.send(context, broadcastId,
				"on_browser_dismissed");
	}

	@Override
	public void onShow() {
		EventBroadcaster.send(context, broadcastId,
				"on_mediator_did_present_full_screen_ad");
	}

	@Override
	public void onSizeChanged(int value1, int value2) {
		EventBroadcaster.send(context, broadcastId,
				"on_mediator_did_resized");
	}

	@Override
	public void onResize() {
		EventBroadcaster.send(context, broadcastId,
				"on_mediator_resized_ad_dismissed");
	}

	@Override
	public void onLoadUrl(String errorMsg) {
		EventBroadcaster.send(context, broadcastId,
				"on_mediator_resized_ad_failed");
	}

	@Override
	public void notifyStorePictureResult(boolean isSuccess, String errorMsg) {
		EventBroadcaster.send(context, broadcastId,
				"on_mediator_response_message");
	}

	@Override
	public void onAdTouched() {
		EventBroadcaster.send(context, broadcastId,
				"on_ad_touched");
	}

	@Override
	public void onDestroy() {
		// The report flow starts before the gesture event is broadcast.
		startReporting();
		EventBroadcaster.send(context, broadcastId, "on_gesture_detected");
	}

	@Override
	public void onAutoRedirectBlocked(String message) {
		EventBroadcaster.send(context, broadcastId,"on_auto_redirect_blocked");
	}
	
}
