/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: it hands a rewarded
 * custom event's answers to the app's MoPubRewardedVideoListener, under the ad's id.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Collections;

public class MoPubRewardedVideoManager {

    private static MoPubRewardedVideoListener listener() {
        return MoPubRewardedVideos.listener;
    }

    /**
     * The network's id is passed on as the ad unit id, while MoPub's manager looks up the ad units
     * loaded for that class and id.
     */
    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> type, String id) {
        if (listener() != null) listener().onRewardedVideoLoadSuccess(id);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> type, String id,
                                                  MoPubErrorCode errorCode) {
        if (listener() != null) listener().onRewardedVideoLoadFailure(id, errorCode);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> type, String id) {
        if (listener() != null) listener().onRewardedVideoStarted(id);
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> type, String id,
                                                    MoPubErrorCode errorCode) {
        if (listener() != null) listener().onRewardedVideoPlaybackError(id, errorCode);
    }

    /** The app's listener has no click callback. */
    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> type, String id) {
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> type, String id) {
        if (listener() != null) listener().onRewardedVideoClosed(id);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> type, String id,
                                                MoPubReward reward) {
        // A set of this one id, while MoPub's collects every ad unit tied to the class and id.
        if (listener() != null) listener().onRewardedVideoCompleted(Collections.singleton(id), reward);
    }
}
