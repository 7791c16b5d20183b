/*
 * Opens this app's store page using the market scheme URL with ?id= and the package name. If no
 * activity handles that scheme, it falls back to the https store page; if that also has no
 * handler, the exception propagates.
 */
package com.brivirel.sleeptimer.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.brivirel.sleeptimer.App;

public class StoreUtils {

    public static void openStore() {
        try {
            final Intent rateAppIntent = buildStoreIntent("market://details");
            // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK, added
            // in buildStoreIntent.
            App.getInstance().startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            final Intent rateAppIntent = buildStoreIntent("https://play.google.com/store/apps/details");
            App.getInstance().startActivity(rateAppIntent);
        }
    }

    private static Intent buildStoreIntent(String url) {
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, App.getInstance().getPackageName())));

        // Both branches add NO_HISTORY, NEW_TASK and MULTIPLE_TASK; from API 21, NEW_DOCUMENT
        // takes the place of CLEAR_WHEN_TASK_RESET.
        @SuppressLint("InlinedApi") final int flags = Build.VERSION.SDK_INT >= 21 ?
                Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                : Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;

        rateAppIntent.addFlags(flags);

        return rateAppIntent;
    }
}
