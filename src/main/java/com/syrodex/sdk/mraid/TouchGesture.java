/*
 * Base for gesture detectors that a TouchWebView feeds with raw MotionEvents. A subclass calls
 * notifyGesture on recognising its gesture, which forwards to the GestureListener given through
 * setListener, or logs an error if none was set.
 */
package com.syrodex.sdk.mraid;

import android.util.Log;
import android.view.MotionEvent;

public abstract class TouchGesture {
	private GestureListener listener;
	private final String TAG = "RFMAdForensicsTouchGstr";
	
	public TouchGesture (){
		
	}
	
	public abstract boolean onMotionEvent(MotionEvent event);

	final void notifyGesture(){
		if (listener != null) {
			listener.onTouchGesture();
		} else {
			Log.e(TAG, "RFMGestureListener is null!");
		}
	}
	
	final void setListener(GestureListener listener){
		this.listener = listener;
	}
	
}
