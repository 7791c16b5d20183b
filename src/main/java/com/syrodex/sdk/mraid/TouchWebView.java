/*
 * A WebView base that passes every touch to a TouchGesture and marks when the user first touches
 * it. The package-level constructor uses the supplied gesture or, when that is null, a default
 * TwoFingerGestureDetector; the public constructor always uses the default. Either way the view
 * registers itself as the gesture's listener, so a recognised gesture calls the subclass's
 * onGestureReady. dispatchSize forwards the view size only to a default detector.
 */
package com.syrodex.sdk.mraid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.syrodex.util.Logger;

public abstract class TouchWebView extends WebView implements GestureListener{
	private TwoFingerGestureDetector defaultGesture;
	private TouchGesture touchGesture;
	
	protected static String TAG = "BaseWebView";

	protected boolean hasDetectedUserTouch;
	
	TouchWebView(Context context, AttributeSet attrs,TouchGesture touchGesture) {
		super(context, attrs);
		
		initTouchListener();
		
		if(touchGesture != null) {
			this.touchGesture = touchGesture;
		}else{
			this.defaultGesture = new TwoFingerGestureDetector();
			this.touchGesture = this.defaultGesture; 
		}
		
		setTouchListener(this.touchGesture);
	
	}
	
	public TouchWebView(Context context) {
		super(context);
		hasDetectedUserTouch = false;
		initTouchListener();
		
		this.defaultGesture = new TwoFingerGestureDetector();
		this.touchGesture = this.defaultGesture; 
		
		setTouchListener(touchGesture);
	}
	
	
	private void initTouchListener() {
		try{
			setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					Logger.log(TAG, "touchdetected", "onTouch being triggered - "+event.getAction());
					// Only the subclass sets the flag, so this call repeats on each touch until it
					// does.
					if(hasDetectedUserTouch == false) {
						setHasDetectedUserTouch(true);
					}
					switch(event.getAction()) {
						case MotionEvent.ACTION_UP: {
							// A finger lift gives the view focus if it lacks it.
							if(!v.hasFocus()) {
								v.requestFocus();
							}
						} break;
						default:
							break;
					}
					
					if(touchGesture != null){
						touchGesture.onMotionEvent(event);
					}
					// Returning false lets the WebView still handle the event itself, for example
					// for scrolling and link taps.
					return false;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setTouchListener(TouchGesture touchGesture) {
		if(touchGesture != null){
			touchGesture.setListener(this);
		}
	}
	
	@Override
	public void onTouchGesture() {
		onGestureReady();
	}
	
	protected abstract boolean isReady();
	protected abstract void onGestureReady();
	protected abstract void setHasDetectedUserTouch(boolean value);
	
	
	void dispatchSize(int width,int height){
		// A caller-supplied gesture does not receive the view size.
		if(defaultGesture != null) {
			defaultGesture.setViewSize(width, height);
		}
	}
	
}
