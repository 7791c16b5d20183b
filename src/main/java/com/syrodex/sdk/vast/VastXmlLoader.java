/*
 * Resolves a VAST response into a VastInfo, following wrapper redirects until an inline ad is
 * reached. load parses the first XML on a background task. Each wrapper found starts a
 * WrapperFetchTask that downloads the next document; that document is parsed on the UI thread in
 * onPostExecute and fed back into handleResult. Trackers and clicks from every level accumulate in
 * the one info object, so a loader serves a single ad chain. The callback gets onInfo once at the
 * inline ad, or onError on a missing ad, a failed fetch, a parse failure or more than five
 * redirects.
 */
package com.syrodex.sdk.vast;

import android.os.AsyncTask;

import com.syrodex.http.HttpConnection;
import com.syrodex.http.SimpleHttpConnection;
import com.syrodex.util.Logger;
import com.syrodex.util.RequestQueue;
import com.syrodex.util.UrlUtils;
import com.syrodex.sdk.vast.model.ImpressionTracker;
import com.syrodex.sdk.vast.model.InlineAd;
import com.syrodex.sdk.vast.model.TrackingEvent;
import com.syrodex.sdk.vast.model.VastResponse;
import com.syrodex.sdk.vast.model.VideoClicks;
import com.syrodex.sdk.vast.model.WrapperAd;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VastXmlLoader {
    private WrapperFetchTask wrapperTask;
	
	private InfoCallback infoCallback;
	private VastInfo info;
	/**
	 * Counts the wrapper fetches started for this chain; onPreExecute raises it and handleResult
	 * stores it as the depth.
	 */
	private int redirectCount;
	private String logTag = "VASTXMLHandler";
	
	public VastXmlLoader(InfoCallback callback) {
		infoCallback = callback;
		info = new VastInfo();
		redirectCount = 0;
	}

	public void load(final String xml, final String url){
		VastParseTask task = new VastParseTask(new ParseCallback(){

			@Override
			public void onParsed(VastResponse result) {
				if(result != null) {
					handleResult(result, url);
				} 
			}

			@Override
			public void onError(String error) {
				if(infoCallback != null) {
					infoCallback.onError(error);
				}
			}
		});
		
		// Parsing runs off the UI thread, and the ParseCallback above is then called on the UI
		// thread.
		RequestQueue.execute(task, new String[]{xml});
	}
	
	/**
	 * Unlike load, this parses synchronously on the caller's thread, so exceptions from
	 * VastResponse reach the catch in handleResponse.
	 */
	private void parseXml(String xml, String baseUrl) {
		VastResponse result = new VastResponse(xml);
		handleResult(result, baseUrl);
		
	}
	
	
	private void handleResult(VastResponse result, String url) {
	    if(result.getAd() == null) {
	        reportError("No Ad available from VAST XML");
	        return;
	    }
	    boolean hasWrapper = result.getAd().isWrapper();
	    List<ImpressionTracker> impTrackers = null;
	    VideoClicks vc = null;
	    TrackingEvent te = null;
	    // A wrapper's own trackers are kept now, but the chain continues in the fetched document,
	    // so no callback fires on this branch.
	    if(hasWrapper) {
    	    WrapperAd wrapper = result.getAd().getWrapper();
    	    impTrackers = wrapper.getImpressionTrackers();
    	    vc = wrapper.getVideoClicks();
    	    te = wrapper.getTrackingEvent();
    	    String wrapperUrl = wrapper.getVastAdTagUri();
    	    
    	    wrapperTask = new WrapperFetchTask();
            // The current url is passed as the second parameter and becomes the base url for the
            // next handleResult.
            RequestQueue.execute(wrapperTask, new String[]{wrapperUrl, url});
    	} else {
    	    InlineAd inline = result.getAd().getInline();
    	    // Set even when inline is null, so onInfo can deliver an info whose linear ad is null.
    	    info.setLinear(inline);
    	    if(inline != null) {
    	    	impTrackers = inline.getImpressionTrackers();
    	    	vc = inline.getVideoClicks();
    	    	te = inline.getTrackingEvent();
    	    }
    	}
	    
	    
	    if(impTrackers != null) {
	    	info.addImpressionTrackers(impTrackers);
	    }
	    if(vc != null) {
	    	info.addVideoClick(vc);
	    }
	    if(te != null) {
	    	info.addTrackingEvent(te);
	    }

	    // Example: an inline ad reached after two wrappers gives depth 2, with trackers from both
	    // wrappers and the inline ad in fetch order.
	    if(!hasWrapper && infoCallback != null) {
	    	info.setDepth(redirectCount);
    		infoCallback.onInfo(info);
    	} 
	}
	
	
	public class WrapperFetchTask extends AsyncTask {
		private HttpConnection httpConnection = null;
		private String errorString = null;
        String url = null;
        
		protected String fetchWrapper(String... params) {		

        	String responseString = null;
			// Replaces the process-wide default CookieHandler with a new, empty CookieManager on
			// every fetch.
			CookieHandler.setDefault(new CookieManager());

			try {
				// Extract URL from first parameter.
				String wrapperUrl = params[0];
				if(Logger.isVerbose()) { Logger.log(logTag, "adRequestStatus", "Vast Wrapper URL before decoding " + wrapperUrl);}
				wrapperUrl = UrlUtils.decodeUrl(wrapperUrl);
				if(Logger.isVerbose()) { Logger.log(logTag, "adRequestStatus", "Vast Wrapper URL after decoding " + wrapperUrl);}

				String userAgent = params[1];
				// Handed on to the next fetch when this response is again a wrapper.
				url = userAgent;

				httpConnection = new SimpleHttpConnection(userAgent);
				responseString = httpConnection.request(wrapperUrl, HttpConnection.RequestMethod.GET, null, userAgent);

				if(Logger.isVerbose()) { Logger.log(logTag, "adRequestStatus", "Vast Wrapper Response " + responseString); }
			} catch (Exception e) {
				if(Logger.isVerbose()) { e.printStackTrace(); }
				errorString = e.getLocalizedMessage();
			} finally {
				// Closed in finally so the connection is released whether the request succeeds or
				// throws; errorString keeps any failure message for handleResponse.
				if(httpConnection != null) {
					httpConnection.close();
				}
				httpConnection = null;
			}

			return responseString;
		}
        
		@Override
        protected void onPreExecute() {
            redirectCount++;
            // Example: the sixth nested wrapper raises the count to 6 and is cancelled. A
            // cancelled AsyncTask calls onCancelled instead of onPostExecute, so handleResponse
            // does not run for it.
            if(redirectCount > 5){
                this.cancel(true);
                reportError("Canceling VAST Video Ad request because of too many redirects.");
            }
        }
		
		@Override
        protected Object doInBackground(Object[] params) {
	        return fetchWrapper((String[]) params);
        }

		@Override
        protected void onPostExecute(Object result) {
	        handleResponse((String) result);
        }

		protected void handleResponse(String data) {
	    	// Null means the fetch threw or returned nothing; both cases end in a single
	    	// reportError.
	    	if (data == null) {
	    		
	    		if(Logger.isLoggable()) {
	    			Map<String, String> extras = new WeakHashMap<String, String>(2);
	    			extras.put("desc","Failed to fetch a video ad ");
	    			if(errorString != null) {
	    				extras.put("error", errorString);
	    			}
	    			Logger.logMap(logTag, "adRequestStatus", extras, 1);
	    		}
	    		reportError("An error occurred while trying to fetch a video ad." );
	    	} else {
	    	    try {
	        		parseXml(data, url);
	    	    } catch(Exception e) {
	    	        if(Logger.isLoggable()) {
	                    Map<String, String> extras = new WeakHashMap<String, String>(2);
	                    extras.put("desc","Failed to parse a video ad in vast xml format ");
	                    extras.put("error", e.toString());
	                    extras.put("type", "load vast ad");
	                    
	                    Logger.logMap(logTag, "error", extras, 1);
	                }
	    	        if(Logger.isVerbose()) {
	    	            e.printStackTrace();
	                }
	    	        reportError("An error occurred while trying to parse VAST xml");
	    	    }
	    	}
	    }
	}

	
	private void reportError(String errorString){
    	
    	if(infoCallback != null) {
    		infoCallback.onError(errorString);
    	}
    }
	public interface InfoCallback {
		public void onInfo(VastInfo result);
		public void onError(String error);
	}
	public interface ParseCallback {
		public void onParsed(VastResponse result);
		public void onError(String error);
	}
	
}
