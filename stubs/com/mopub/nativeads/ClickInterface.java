/*
 * Stand-in for MoPub (com.mopub): what a click handler tells a native ad.
 */
package com.mopub.nativeads;

import android.view.View;

public interface ClickInterface {
    void handleClick(View view);
}
