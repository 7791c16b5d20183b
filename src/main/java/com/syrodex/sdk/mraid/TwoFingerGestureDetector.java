/*
 * Detects a two-finger gesture that fires notifyGesture() when both fingers have been down more
 * than five seconds and are released with one finger in the left fifth of the view width and the
 * other in the right fifth. setViewSize() supplies the width those edge zones are computed from.
 */
package com.syrodex.sdk.mraid;

import android.view.MotionEvent;

class TwoFingerGestureDetector extends TouchGesture {

	private int viewWidth;
	private int viewHeight;
	
	private long lastPressTime = 0;
	
	TwoFingerGestureDetector() {
	}
	@Override
	public boolean onMotionEvent(MotionEvent event) {
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN: 
				if (event.getPointerCount() == 2) {
					lastPressTime = event.getEventTime();
				} else {
					lastPressTime = 0;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP: 
				if (event.getPointerCount() == 2) {
					long eventTime = event.getEventTime();
					float x1 = event.getX(0);
					float x2 = event.getX(1);
					float exclusionWidth = viewWidth * 0.2f;
					// Example: two-finger press at 1000 ms, release at 6500 ms gives 5500 > 5000,
					// satisfied; a lastPressTime of 0 means no valid two-finger press is pending.
					boolean restPeriodSatisfied = lastPressTime != 0 && eventTime - lastPressTime > 5000; // 5sec
					boolean isAtEndPointsX = (x1 < exclusionWidth && x2 > (viewWidth - exclusionWidth)) || 
											(x2 < exclusionWidth && x1 > (viewWidth - exclusionWidth));
					
					if (restPeriodSatisfied && isAtEndPointsX) {
						notifyGesture();
						lastPressTime = 0;
					}
				} else {
					lastPressTime = 0;
				}
				break;
		}
		// Always returns false, so the event is never consumed here.
		return false;
	}
	void setViewSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}
}
