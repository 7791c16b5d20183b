/*
 * Stand-in for MoPub (com.mopub): the reward of a completed rewarded video.
 */
package com.mopub.common;

public final class MoPubReward {
    private final boolean successful;

    private MoPubReward(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
