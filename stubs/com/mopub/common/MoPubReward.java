/*
 * Stand-in for MoPub (com.mopub): the reward of a completed rewarded video.
 */
package com.mopub.common;

public final class MoPubReward {
    public static final int NO_REWARD_AMOUNT = -123;

    private final boolean successful;

    private MoPubReward(boolean successful) {
        this.successful = successful;
    }

    /** A completed video's reward; the label and amount are the network's and not kept. */
    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(true);
    }

    public boolean isSuccessful() {
        return successful;
    }
}
