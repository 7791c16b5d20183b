/*
 * Loads a third-party ad adapter named by the class name in the response's custom info. loadAd
 * stores the response and calls loadCustomAd, which instantiates that class by reflection. It then
 * requires CustomInterstitial or CustomBanner, depending on whether the session is interstitial,
 * and passes the adapter a listener through loadInterstitial or loadBanner. Adapter callbacks
 * reach the MediatorListener only while isCancelled is false. reload destroys both adapters and
 * resets the mediator.
 */
package com.syrodex.sdk.mraid;

import android.util.DisplayMetrics;
import android.view.View;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdSession;
import com.syrodex.sdk.CustomAdInfo;
import com.syrodex.util.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class CustomMediator extends BaseMediator {

	Constructor<?> constructor;
	
	private CustomInterstitial interstitialAdapter;
	private CustomInterstitialListener interstitialListener;
	private CustomBanner bannerAdapter;
	private CustomBannerListener bannerListener;
	private AdResponse adResponse;
	
	@Override
	public void attach(MediatorListener listener, AdSession adInfo) {
		super.attach(listener, adInfo);
	}
	
	@Override
	public void loadAd(AdResponse response) {
		// A null response is ignored and the listener is not told.
		if(response != null){
			adResponse = response;
			boolean isCustomAd = false;
			try {
				isCustomAd = loadCustomAd();
			} catch (Exception e) {
				if(Logger.isVerbose()){
					e.printStackTrace();
				}
			}
			
			// A false result, including one left by an exception from loadCustomAd, is reported as
			// a generic failure.
			if(!isCustomAd){
				notifyLoadResult("Failed to load ad",false);
			}
		}
	}
	
	/**
	 * Returns true once the adapter class is instantiated and its load did not throw, even if it
	 * does not match the ad type.
	 * That mismatch sends its own notifyLoadResult, so loadAd does not report it a second time.
	 */
	protected boolean loadCustomAd() {
		boolean isCustomAd = false;
		
		CustomAdInfo customInfo = null;
		
		if(adResponse != null){
			customInfo = adResponse.getCustomInfo();
		}
		
		if (customInfo != null) {
			Class<?> type = null;
			Object mediatorObj;
			String mediatorObjClassName = customInfo.getClassName();

			try {
				type = Class.forName(mediatorObjClassName);
				if(type != null){
					// The adapter class needs a public no-argument constructor; the field keeps it
					// until the next load.
					constructor = type.getConstructor();
				}else{
					return isCustomAd;
				}
				mediatorObj = constructor.newInstance();
			} catch (Exception e) {
				if(Logger.isVerbose()){
					Map<String,String> map = new WeakHashMap<String,String>(2);
					map.put("desc", "Failed to find mediator "+mediatorObjClassName+" within SDK ");
					
					map.put("type", "error");
					Logger.log("RFMCustomMediator", "adRequestStatus", map , 5);
					
					e.printStackTrace();
				}
				// If the class cannot be found or built, false is returned without a notice, so
				// loadAd sends "Failed to load ad".
				return isCustomAd;
			}
			
			if(Logger.isVerbose()){
				Map<String,String> map = new WeakHashMap<String,String>(2);
				map.put("desc", "Loading Ad with Custom Mediator "+mediatorObjClassName);
				
				map.put("type", "ad load");
				Logger.log("RFMCustomMediator", "adRequestStatus", map , 5);
			}
			
			try {
					// Requires the session set by attach.
					if(adInfo.getAdParams().isInterstitial()){
						if (mediatorObj instanceof CustomInterstitial) {
							// Only a previous adapter of the same kind is destroyed before it is
							// replaced; an adapter of the other kind stays.
							if(interstitialAdapter != null){
								interstitialAdapter.destroy();
							}
							interstitialAdapter = (CustomInterstitial) mediatorObj;
							loadInterstitial(customInfo);
						} else {
							notifyLoadResult("Failed to load custom interstitial, Adapter class does not implement RFMCustomInterstitial",false);
						}
					}else{
						if (mediatorObj instanceof CustomBanner) {
							if(bannerAdapter != null){
								bannerAdapter.destroy();
							}
							
							bannerAdapter = (CustomBanner) mediatorObj;
							loadBanner(customInfo);
						} else {
							notifyLoadResult("Failed to load custom mediation, Adapter class does not implement RFMCustomBanner",false);
							
						}
					}
				
			} catch (Exception e) {
				if(Logger.isVerbose()){
					e.printStackTrace();
				}
				// loadAd reports the failure.
				return isCustomAd;
			}
			isCustomAd = true;
		}else{
			
			if(Logger.isInfoEnabled()){
				Logger.logInfo("RFMCustomMediator", "adRequestStatus", "Failed to load custom mediations, insufficient data");
			}
			// This failure is reported here, and the false return makes loadAd send its generic
			// failure as well.
			notifyLoadResult("Failed to load custom mediations, insufficient data",false);
			
		}
		
		return isCustomAd;
	}

	@Override
	public boolean show() {
		// Returns false only when no adapter is loaded. If both kinds are set, the banner is
		// shown.
		boolean load = true;
		
		if(bannerAdapter != null){
			bannerAdapter.show();
			if(listener != null) {
				listener.onError("rfm");
			}
		}else if(interstitialAdapter != null){
			interstitialAdapter.show();
			if(listener != null) {
				listener.onError("rfm");
			}
		}else{
			load = false;
		}
		return load;
	}
	
	@Override
	public void reset() {
		super.reset();
	}
	
	@Override
	public void reload() {
		if(Logger.isVerbose()){
			Logger.log("RFMCustomMediator", "adRequestStatus", "Reset custom mediator");
		}
		// After a reload, reset sets isCancelled, so a second reload does nothing until attach
		// runs again.
		if(!isCancelled){
			if(bannerAdapter != null){
				bannerAdapter.destroy();
				bannerAdapter = null;
			}
			
			if(interstitialAdapter != null){
				interstitialAdapter.destroy();
				interstitialAdapter = null;
			}
			
			reset();
		}
	}


	protected void loadBanner(CustomAdInfo customInfo) {
		if (customInfo != null) {
			if(bannerAdapter == null){
				return;
			}
			
			if(bannerListener != null){
				bannerListener = null;
			}
			
			// A fresh listener is created for every load; its callbacks check isCancelled when
			// they fire, not when they are created.
			bannerListener = new CustomBannerListener() {

						@Override
						public void onClick() {
							if(!isCancelled && listener != null){
								listener.onClick();
							}
						}

						@Override
						public void onFailedToLoadAd(String msg) {
							
							notifyLoadResult("rfm",false);
						}

						@Override
						public void onLoadAd(View view) {
							if(!isCancelled){
								if(listener != null){
									listener.onEvent("rfm", view);
								}
							}
						}

					};

			// A size of zero or less means the full screen in density-independent units. For
			// example, 1080 px at density 3.0 gives 360.
			float width = adInfo.getAdConfig().getWidth();
			float height = adInfo.getAdConfig().getHeight();
			
			float density = adInfo.getDensity();
			
			Map<String, String> adapterParams = customInfo.getParams();

			try {
				DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(adInfo.getContext());
				if(width <= 0){
					width = metrics.widthPixels / density;
				}
				
				if(height <= 0){
					height = metrics.heightPixels / density;
				}
			} catch (Exception e) {
				if(Logger.isVerbose()){
					e.printStackTrace();
				}
			}

			// Width and height are added to the map getParams returned, or to a new map when it
			// was null.
			try {
				if(adapterParams == null){
					adapterParams = new HashMap<String,String>();
				}
				// Float.toString gives values such as "360.0".
				adapterParams.put("width", Float.toString(width));
				adapterParams.put("height", Float.toString(height));
			} catch (Exception e) {
				if(Logger.isVerbose()){
					e.printStackTrace();
				}
			}
				
				
				bannerAdapter.load(adInfo.getContext(),adapterParams,bannerListener);
		}
	}
	
	protected void loadInterstitial(CustomAdInfo customInfo ) {
		if (customInfo != null) {
			if(interstitialAdapter == null){
				return;
			}
			
			if(interstitialListener != null){
				interstitialListener = null;
			}
			
			interstitialListener = new CustomInterstitialListener() {
				
				@Override
				public void onFailedLoadInterstitial(String msg) {
					notifyLoadResult("rfm",false);
				}
				
				@Override
				public void onLoadInterstitial() {
					notifyLoadResult("vast2",true);
				}
				
				@Override
				public void onPresentInterstitial() {
				}
				
				@Override
				public void onDismissInterstitial() {
				}
			};
			
			
			// Interstitial adapters get the custom parameters without width or height.
			Map<String, String> adapterParams = customInfo.getParams();
			
			interstitialAdapter.load(adInfo.getContext(),adapterParams,interstitialListener);
		}
	}

	/**
	 * A success goes to onEvent with the message and null data, and a failure goes to onMessage
	 * with shouldFail true. Nothing is sent after cancellation or without a listener.
	 */
	protected void notifyLoadResult(String msg,boolean success) {
		if(!isCancelled){
			if(success){
				if(listener != null){
					listener.onEvent(msg, null);
				}
			}else{
				if(listener != null){
					listener.onMessage(msg, true);
				}
			}
		}
	}

}
