package com.brivirel.ads.advertiser.interhelper;

import com.brivirel.am3.EventListenerAdapter;
import com.brivirel.am3.model.SpotType;
import com.brivirel.ads.advertiser.interhelper.internal.InterstitialManager;

/**
 * eventName and helper must be set before any callback fires, because tryShow dereferences helper.
 */
class InterstitialHelper$1 extends EventListenerAdapter {
    String eventName;
    InterstitialHelper helper;

    InterstitialHelper$1() {
    }

    @Override
    public void onSpotSkipped(SpotType type, String event) {
        super.onSpotSkipped(type, event);
        this.tryShow();
    }

    @Override
    public void onSpotCancelled(SpotType type, String event) {
        super.onSpotCancelled(type, event);
        this.tryShow();
    }

    @Override
    public void onMessageClosed(SpotType type, String event) {
        // A shown app message counts as a show and restarts the interval.
        InterConfigManager.getInstanceOrNull().incrementShowedTimes();
        InterConfigManager.getInstanceOrNull().setLastShowTime(System.currentTimeMillis());
    }

    /**
     * Shows now if an ad is cached. Otherwise, if the event would be allowed, onInterstitialLoaded
     * is asked to show it when it arrives.
     */
    private void tryShow() {
        if(InterstitialManager.getInstance().isInterstitialReady()) {
            this.helper.showInterstitial(this.eventName);
        } else if(this.helper.canShowForEvent(this.eventName)) {
            this.helper.showWhenLoaded = true;
        }

    }
}
