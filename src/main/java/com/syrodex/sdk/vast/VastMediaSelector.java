/*
 * Chooses which media file of an inline VAST ad to play and returns its URL as a Uri, or null when
 * no file qualifies. Progressive MP4 and WebM files compete: the aspect ratio closest to the
 * viewport wins, and an exact tie goes to the higher bitrate that stays within the device maximum
 * from UrlUtils. The three static maps are public lookup tables filled once at class load.
 */
package com.syrodex.sdk.vast;

import android.content.Context;
import android.net.Uri;

import com.syrodex.util.Logger;
import com.syrodex.util.UrlUtils;
import com.syrodex.sdk.vast.model.InlineAd;
import com.syrodex.sdk.vast.model.MediaFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VastMediaSelector {
	
	private static boolean verbose = false;
	private static String logTag = "Vast";

	public static Map<String, String> mimeCodes;
	static {
		mimeCodes = new HashMap<String, String>();
		mimeCodes.put("video/mp4", "1");
		mimeCodes.put("video/webm", "2");
	}
	
	public static Map<String, String> versionCodes;
	static {
		versionCodes = new HashMap<String, String>();
		versionCodes.put("Vast 2.0", "2");
		versionCodes.put("VAST 2.0 Wrapper", "5");
	}
	
	public static Map<String, String> deliveryCodes;
	static {
		deliveryCodes = new HashMap<String, String>();
		deliveryCodes.put("progressive", "2");
	}
	
	public static Uri selectMediaUri(InlineAd inlineAd, int viewportWidth, int viewportHeight, Context context) {
		Uri ret = null;
		if(inlineAd != null) {
			MediaFile mediaFile = null;
			// Only inlineAd is null-checked; a missing creative, Linear or MediaFiles element
			// along this chain throws out of the method.
			List<MediaFile> fileList = inlineAd.getCreatives().getLinearCreative().getLinear().getMediaFiles().getFiles();
			int maxBitrate = UrlUtils.getMaxBitrate(context);
			if(fileList != null) {
				
				for(MediaFile mf : fileList) {
					
					String deliveryType = mf.getDeliveryType();
					// A file with no delivery attribute counts as progressive; any other delivery
					// value is skipped.
					if(deliveryType != null && !deliveryType.equalsIgnoreCase("progressive")) {
						if(Logger.isVerbose()) {
							Logger.log(logTag, "adRequestStatus", "Skipping Streaming type Media file from VAST response");
						}
						continue;
					}
					String mime = mf.getType();
					
					if( mime.equals("video/mp4") || mime.equals("video/webm")) {
						if(mediaFile == null) {
							mediaFile = mf;
							continue;
						}
						// Example: a 1280x720 viewport gives 1.778, so a 640x360 file (1.778)
						// beats a 640x480 file (1.333) whichever comes first. A zero viewport
						// height makes every difference infinite, so only the bitrate tie-break
						// decides.
						float viewportRatio = (float)viewportWidth / (float)viewportHeight;
						float mediaFileRatio = (float)mediaFile.getWidth()/(float)mediaFile.getHeight();
						float mfRatio = (float)mf.getWidth()/(float)mf.getHeight();

						float oldDiff = Math.abs(mediaFileRatio - viewportRatio);
						float newDiff = Math.abs(mfRatio - viewportRatio);
						
						int mfrate = mediaFile.getBitrate();
						if(newDiff < oldDiff) {
							mediaFile = mf;
						} else if(newDiff == oldDiff) {  // same ratio: compare bitrates
							// Example: with a device maximum of 1000, a 1200 candidate never
							// replaces a 500 one, but an 800 candidate does.
							int rate = mf.getBitrate();
							try{
								if(Logger.isVerbose()) {
									Logger.log(logTag, "adRequestStatus", " C =" + rate + " | best "+ mfrate+ " | max = "+maxBitrate);
								}
								
								// pick the best looking media file bitrate based on the maxbitrate allowed
								if (rate > mfrate && rate <= maxBitrate) {
									mediaFile = mf;
								} 
							}catch(Exception e){
								if(Logger.isVerbose()) {
									e.printStackTrace();
								}
							}
						}
						
					}
				}
			}
			if(mediaFile != null) {
				try {
					String purl = UrlUtils.normalizeUrl(mediaFile.getUrl());
					ret = Uri.parse(purl);
				}catch(Exception e) {}
				
			} else {
				if(Logger.logInfo()) {
					Logger.info(logTag, "adRequestStatus", "Failed to obtain a media file from VAST response");
				}
			}
		}
		
		return ret;		
	}
}
