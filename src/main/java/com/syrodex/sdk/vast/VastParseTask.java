/*
 * Parses VAST XML into a VastResponse on the AsyncTask background thread and reports the outcome
 * on the UI thread. doInBackground takes the XML as its first parameter. A parse exception leaves
 * the result null and keeps its message in error, which onPostExecute then passes to the
 * callback's onError. Without a callback the outcome is only logged.
 */
package com.syrodex.sdk.vast;

import android.os.AsyncTask;

import com.syrodex.util.Logger;
import com.syrodex.sdk.vast.model.VastResponse;

public class VastParseTask extends AsyncTask {

	private VastXmlLoader.ParseCallback callback = null;
	private String error = null;
	private final String logTag = "VASTXMLParsingTask";

	public VastParseTask(VastXmlLoader.ParseCallback callback) {
		this.callback = callback;
	}

	protected VastResponse parse(String... params) {		
		VastResponse result = null;
		try {
			String xmlData = params[0];
			result = new VastResponse(xmlData);
			
		} catch (Exception e) {
			if(Logger.isVerbose()) { e.printStackTrace(); }
			error = e.getLocalizedMessage();
		}
		
		return result;
	}	
	
	protected void notifyResult(VastResponse result){
		
		if(result != null) {
			if(callback != null) {
				callback.onParsed(result);
			} else {
				if(Logger.logInfo()) {
					Logger.info(logTag, "cache", "Successfully parsed VAST data");
				}
			}
			
		} else {
			if(callback != null) {
				callback.onError(error);
			} else {
				if(Logger.logInfo()) {
					Logger.info(logTag, "cache", "Failed to parse VAST xml, error: "+error);
				}
			}
			
		}
		
	}
	
	@Override
	protected Object doInBackground(Object[] params) {

		return parse((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {

		notifyResult((VastResponse) result);
	}
	
	
}
