/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: it hands a view's
 * clicks to its native ad and opens click destinations in the browser.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class NativeClickHandler {
    private final Context context;

    public NativeClickHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnClickListener(View view, StaticNativeAd ad) {
        // Only the view itself gets the listener here, while MoPub also sets it on every child of
        // a view group.
        view.setOnClickListener(ad::handleClick);
    }

    public void clearOnClickListener(View view) {
        view.setOnClickListener(null);
    }

    public void openClickDestinationUrl(String url, View view) {
        if (url != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
