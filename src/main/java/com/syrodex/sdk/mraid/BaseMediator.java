/*
 * Provides a factory and shared state for ad mediators. A static map links creative type names to
 * mediator class names. create resolves a type to a class, builds it through its public
 * no-argument constructor, and falls back to RfmApiMediator on any failure. attach stores the
 * listener and session and clears isCancelled, while reset clears both and sets isCancelled, which
 * subclasses check before calling the listener. Subclasses supply reload, loadAd and show.
 */
package com.syrodex.sdk.mraid;

import android.graphics.Rect;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdSession;
import com.syrodex.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseMediator {

	/**
	 * Static and shared by all mediators. getAdapters returns this same instance, so changes made
	 * through it alter what create resolves.
	 */
	private static HashMap<String,String>adapters; 
	
	static {
		adapters = new HashMap<String,String>();
		adapters.put("rfm", "com.syrodex.sdk.ui.mediator.RFMApiMediator");
		adapters.put("MRAID", "com.syrodex.sdk.ui.mediator.MRDApiMediator");
		adapters.put("vast2", "com.syrodex.sdk.ui.mediator.VASTApiMediator");
		adapters.put("native", "com.syrodex.sdk.ui.mediator.NativeApiMediator");
	}
	
	AdSession adInfo;
	boolean isCancelled;

	public static BaseMediator create(String type) {
		BaseMediator mediator = null;
		try{
			// A null type is treated as "rfm".
			if(type == null) type = "rfm";
			String className = adapters.get(type);
			
			if(Logger.isVerbose()) {
				Map<String,String> map = new WeakHashMap<String,String>();
				map.put("adapter", className);
				
				map.put("mediator",type);
				map.put("type", "ad load");
				
				Logger.log("RFMBaseMediator", "adRequestStatus", map, 5);
			}
			
			// For example, type "banner" has no entry, so className is null (and is logged as such
			// above) and the "rfm" class name is used instead.
			if(className == null || className.length() == 0) {
				className = adapters.get("rfm");
			}
			
			Class<?> mediatorClass = Class.forName(className);
			
			if(mediatorClass != null){
				// The class needs a public no-argument constructor and must extend BaseMediator.
				// Otherwise the reflection or the cast throws and is caught below.
				mediator = (BaseMediator) mediatorClass.getConstructor().newInstance();
			}
	
			
		}catch (Exception e) {
			if(Logger.isLoggable()){
				Map<String,String> map = new WeakHashMap<String,String>();
				map.put("error", e.toString());
				map.put("desc", "Could not create adapter of type "+type);
				map.put("type", "ad load error");
				Logger.log("RFMBaseMediator", "error", map, 1);
			}
		}finally{
			if(mediator == null){
				// Runs after success and failure alike, so an unknown type or a class that cannot
				// be built still yields an RfmApiMediator.
				mediator = new RfmApiMediator();
			}
		}
		
		return mediator;
	}

	public static HashMap<String,String> getAdapters(){
		return adapters;
	}
	
	public void reset(){
		adInfo = null;
		listener = null;
		// Setting isCancelled makes subclasses ignore later adapter callbacks and skip reload.
		isCancelled = true;
	}
	
	/**
	 * Order matters: listener, then session, then isCancelled is cleared, so the mediator becomes
	 * active only once both are set.
	 */
	public void attach(MediatorListener listener,AdSession adInfo){
		load(listener);
		setAdInfo(adInfo);
		isCancelled = false;
	}

	public void load(MediatorListener listener) {
		this.listener = listener;
	}

	public abstract void reload();

	public abstract void loadAd(AdResponse response);

	public abstract boolean show();

	
	public AdSession getAdInfo() {
		return adInfo;
	}

	public void setAdInfo(AdSession adInfo) {
		this.adInfo = adInfo;
	}

	protected boolean canShow(){
		// Needs a session set by attach; true only for an interstitial that is to be shown in an
		// activity.
		return adInfo.getAdParams().isInterstitial() && adInfo.isShowInActivity();
	}

	MediatorListener listener;
	
	public interface MediatorListener {
		public void onAdLoaded();

		public void onClose();

		public void onMessage(String message, boolean shouldFail);

		public void onFailure(String message, boolean shouldFail);
		
		public void onEvent(String event, Object message);

		public void onError(String message);

		public void onDismissed();

		public void onRedirectBlocked(String message);

		public void onInterstitialDismissed();
		
		public void onBrowserDismissed();
	
		public void onClick();

		public void onWillDismiss(boolean hasClose);

		public void onDidDismiss(boolean hasClose);

		public void onReady();

		public void onNotice(String message);

		public void onPresent(boolean isShowing);

		public void onResized(int height, int width);

		public void onWarning(String message);
		
		public void onExpand();

		public void onCollapse();
		
		public void onVisibility(boolean visible);
	}
	
	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void onLayout(Rect rect){
		
	}
}
