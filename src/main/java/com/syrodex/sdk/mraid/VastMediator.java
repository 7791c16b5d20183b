/*
 * Loads and shows VAST video ads. attach builds VastAdData from the session. loadAd records skip,
 * playback and rewarded settings from the response's VideoConfig, then parses the VAST XML
 * asynchronously. Once parsed, the chosen media file is downloaded into the cache before "vast2"
 * is signalled, or "vast2" is signalled at once when caching is off. show uses the cached file
 * when caching is on, then starts either a full-screen RFMActivity with a broadcast receiver under
 * a fresh id or an inline VastAdapter view. reload cancels the download, tears down the view and
 * receiver, and resets.
 */
package com.syrodex.sdk.mraid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syrodex.sdk.AdBroadcastReceiver;
import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdSession;
import com.syrodex.sdk.RFMActivity;
import com.syrodex.sdk.vast.VastAdData;
import com.syrodex.sdk.vast.VastInfo;
import com.syrodex.sdk.vast.VastMediaSelector;
import com.syrodex.sdk.vast.VastXmlLoader;
import com.syrodex.sdk.vast.views.VastLinearVideoView;
import com.syrodex.sdk.video.VideoConfig;
import com.syrodex.util.DownloadOptions;
import com.syrodex.util.DownloadTask;
import com.syrodex.util.ImageCache;
import com.syrodex.util.Logger;
import com.syrodex.util.RequestQueue;
import com.syrodex.util.ScrollListener;
import com.syrodex.util.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VastMediator extends BaseMediator {

	private VastAdData vastInfo;
	private VastAdapter broadcastReceiverHolder;
	private Map<String,Object> vastParams;
	
	private DownloadTask videoDownloader;
	private AdBroadcastReceiver broadcastReceiver;
	
	public VastMediator(){
		super();
	}
	
	@Override
	public void attach(MediatorListener listener, AdSession adInfo) {
		super.attach(listener, adInfo);
		
		if(Logger.isVerbose()){
			Logger.log("VASTApiMediator", "adRequestStatus", "init VAST Ad mediator");
		}
		this.vastInfo = createVastInfo();
		this.vastParams = new HashMap<String,Object>();
	}
	
	private VastAdData createVastInfo(){
		VastAdData info = new VastAdData();
		if(adInfo != null){
			// One failing getter skips the setters after it; the exception is swallowed and the
			// info object is still returned.
			try {
				info.setEnabled(adInfo.getAdConfig().isEnabled());
				info.setSkipOffset(adInfo.getSkipOffset());
				info.setDuration(adInfo.getDuration());
				info.setValid(adInfo.isVideoCacheEnabled());
			}catch (Exception e) {
				
			}
		}
		return info;
	}
	
	private void launchVastView(){
		Bundle data = new Bundle();
		
		data.putString("creativeType", "vast2");
		// The session's hash code, widened to a long, serves as the ad key.
		data.putLong("adkey", adInfo.hashCode());
		data.putLong("broadcastid", adInfo.getBroadcastId());
		
		data.putSerializable("RFMVastInfo", vastInfo);
		
		broadcastReceiverHolder = new VastAdapter(adInfo.getContext(), adInfo.getAdParams(), data);
		// The cast needs the adapter's view to be a VastLinearVideoView.
		VastLinearVideoView vastView = (VastLinearVideoView) broadcastReceiverHolder.getView();
		
		if(adInfo.getAdContainer() != null){
			adInfo.getAdContainer().setAdView(vastView);
		}
		broadcastReceiverHolder.notifyShown();
	}
	
	@Override
	public void loadAd(AdResponse response) {
		// Once reset has set isCancelled, responses are ignored.
		if(!isCancelled){
			if(response == null){
				notifyError("No video ad response from ad server.");
				
			}else{
				try{
					VideoConfig videoInfo = response.getVideoConfig();
					if(videoInfo == null ){
						notifyError("An error occurred while trying to parse VAST xml, the vast config info is missing");
					}else{
						// Must run before parseVast, because updateVastInfo reads "rewardedVideo"
						// from these params.
						putVideoParams(videoInfo,  response.isRewarded());
						parseVast(response.getContent().toString());	
					}
				}catch(Exception e){
					if( Logger.isLoggable() ){
						Logger.logError("VASTApiMediator", "error", "Failed to load vast video "+e.toString() );
					}
					if(Logger.isVerbose()){
						e.printStackTrace();
					}
					notifyError("An error occurred while trying to parse VAST xml");
				}
				
			}
		}
	}
	
	@Override
	public void reload() {
		if(!isCancelled){
			if(videoDownloader != null){
				videoDownloader.cancel(true);
			}
			if(broadcastReceiverHolder != null){
				// The inline view is hidden as it goes.
				broadcastReceiverHolder.notifyHidden();
				broadcastReceiverHolder.destroy();
			}
			try{
				if(broadcastReceiver != null){
					broadcastReceiver.unregister(broadcastReceiver);
				}
			}catch(Exception e){
				if(Logger.isInfoEnabled()){
					Logger.logInfo("VASTApiMediator", "adRequestStatus", "Failed to unregister Broadcast received "+e.getMessage());
				}
			}
			// reset sets isCancelled, so later loadAd and reload calls do nothing until attach
			// runs again.
			super.reset();
		}
	}
	
	private void registerBroadcast(){
		// A fresh id for each show is stored on the session, so launchVastActivity puts the same
		// id in the intent that this receiver was created with.
		long id = UrlUtils.generateId();
		adInfo.setBroadcastId(id);
		
		broadcastReceiver = new AdBroadcastReceiver(listener, id);
		broadcastReceiver.register(broadcastReceiver, adInfo.getContext());
	}
	
	@Override
	public boolean show() {
		boolean load = true;
		// With caching on, show fails with onFailure and returns false when the file is not
		// cached; otherwise the file path is placed in vastInfo's message.
		if(adInfo.isVideoCacheEnabled()){
			String path = getCachedVideo();
			
			if(Logger.isVerbose()){
				Logger.log("VASTApiMediator", "cache", "Video file from Cache " + path);
			}
			
			if(path == null){
				if(listener != null){
					listener.onFailure("Video from cache is not available", true);
				}
				return false;
			}else{
				vastInfo.setMessage(path);
			}
		}
		
		// registerBroadcast must come first, because launchVastActivity reads the broadcast id it
		// sets on the session.
		if(canShow()){
			registerBroadcast();
			launchVastActivity();
		}else{
			launchVastView();
		}
		
		return load;
	}

	
	private void launchVastActivity(){
		Intent i  = new Intent(adInfo.getContext(), RFMActivity.class);
		i.putExtra("creativeType", "vast2");
		
		i.putExtra("adkey", adInfo.hashCode());
		i.putExtra("broadcastid", adInfo.getBroadcastId());
		
		i.putExtra("RFMVastInfo", vastInfo);
		
		// Needed because the session's context may not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adInfo.getContext().startActivity(i);
	}
	

	private void notifyError(String message) {
		// Before an inline view exists there is no holder to report through.
		if (broadcastReceiverHolder != null) {
			broadcastReceiverHolder.onLoadFailed(message);
		} else if (listener != null) {
			listener.onFailure(message, true);
		}
	}
	
	private void putVideoParams(VideoConfig vastInfo,boolean clicked){
		// Skip mode 1 enables skipping with its offset; any other mode disables it and no
		// "skipOffset" is stored.
		if(vastInfo.getSkipMode() ==  1){
			vastParams.put("skipEnabled", true);
			vastParams.put("skipOffset", vastInfo.getSkipOffset());
		}else{
			vastParams.put("skipEnabled", false);
		}
		
		vastParams.put("playback", vastInfo.getPlayback());
		vastParams.put("rewardedVideo",clicked ? true : false);
		
	}
	
	private void parseVast(String vast){
		new VastXmlLoader(new  VastXmlLoader.InfoCallback() {
			@Override
			public void onInfo(VastInfo info) {
				onVastParsed(info);
			}
			
			@Override
			public void onError(String message) {
				if(listener != null){
					listener.onMessage(message, true);
				}
				
			}
		}).load(vast,adInfo.getVastTimeout());
	}
	
	private void onVastParsed(VastInfo info){
		updateVastInfo(info);
		if(adInfo.isVideoCacheEnabled()){
			Uri videoFileURL = VastMediaSelector.selectMediaUri(info.getLinear(),info.getMaxBitrate(), info.getMinBitrate(), adInfo.getContext());
	    	downloadVideo(videoFileURL);
		}else{
			if(listener != null){
				listener.onEvent("vast2", null);
			}
		}
	}
	
	private void updateVastInfo(VastInfo info){
		
		if(vastInfo == null){
			vastInfo = createVastInfo();
		}
		vastInfo.setVastInfo(info);
		
		vastInfo.setCustomParams(vastParams);
		vastInfo.setValid(adInfo.isVideoCacheEnabled());

		// Reads back the value putVideoParams stored.
		vastInfo.setClicked( (Boolean)vastParams.get("rewardedVideo") );
	}
	
	private boolean downloadVideo(Uri currentVideo) {
		final DownloadOptions reqParams = new DownloadOptions();
		
		// The download retries once, is capped at 5*1024*1024 = 5,242,880 bytes, and is cached
		// under the config's cache key, which getCachedVideo looks up later.
		reqParams.setCacheEnabled(true);
		reqParams.setRetryCount(1);	
		reqParams.setTag(adInfo.getTag());
		
		reqParams.setKey(adInfo.getAdConfig().getCacheKey());
		reqParams.setMaxSize(5*1024*1024); 

		if (currentVideo != null) {
			videoDownloader = new DownloadTask(currentVideo.toString(), null,
					new WeakReference<Context>(adInfo.getContext()), reqParams,
					new ScrollListener() {
						public void onResult(String url, Object response,
								String error) {
							// Success needs both no error and a response, which is treated as a
							// map holding "key" and "cachelocation".
							if (error == null && response != null) {
								try {
									@SuppressWarnings("unchecked")
									Map<String, String> resObj = (Map<String, String>) response;
									Logger.log(
											"VASTApiMediator",
											"adRequestStatus",
											"Download video complete and cached "
													+ (String) resObj
															.get("key")
													+ " | cached at location "
													+ (String) resObj
															.get("cachelocation"));

									if (listener != null) {
										listener.onEvent("vast2", null);
									}
								} catch (Exception e) {
									if (Logger.isVerbose()) {
										e.printStackTrace();
									}
								}
							} else {
								if (Logger.isInfoEnabled()) {
									Logger.log(
											"VASTApiMediator",
											"adRequestStatus",
											"Failed to download video from URL = "+url
													+ ", with error = "
													+ error);
								}
								
								if(listener != null){
									listener.onMessage(error, true);
								}
								
							}
						}
					});
			try {
				RequestQueue.executeTask(videoDownloader, new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	

	
	private String getCachedVideo() {
		try {
			// Returns the cached file path, or null when the file is absent or the lookup throws.
			if (ImageCache.getInstance(adInfo.getContext()).hasFile(
					adInfo.getAdConfig().getCacheKey(), 1)) {
				return ImageCache.getInstance(adInfo.getContext()).getFilePath(
						adInfo.getAdConfig().getCacheKey());
			}
		} catch (Exception e) {
			if (Logger.isVerbose()) {
				Logger.log("VASTApiMediator", "vast",
						"Failed to fetch Video file from Cache "
								+ e.getMessage());
			}
		}
		return null;
	}
}
