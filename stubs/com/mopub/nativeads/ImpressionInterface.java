/*
 * Stand-in for MoPub (com.mopub): what an impression tracker tells a native ad.
 */
package com.mopub.nativeads;

import android.view.View;

public interface ImpressionInterface {
    void recordImpression(View view);
}
