/*
 * Reads a whole stream into UTF-8 text. It also asks a HelpLoader for the web page of the device's
 * language, on the main thread, but only when the config holds a help address.
 */
package com.brivirel.helpmorelib.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivirel.helpmorelib.HelpMore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamReader {

    /**
     * @return the whole stream as UTF-8 text
     */
    public static String read(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Copies in 4096-byte chunks until read returns -1 at end of stream; the stream is not
        // closed here, so closing it stays with the caller.
        while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    /**
     * Asks the loader for the web page of the device's language, when a help address is set.
     */
    public static void load(final HelpLoader loader) {
        if (!TextUtils.isEmpty(HelpMore.getConfig().getHelpUrl())) {
            // Posting to the main looper runs the loader on the UI thread even when load is called
            // from a background thread; with an empty help address nothing is requested.
            new Handler(Looper.getMainLooper()).post(() -> loader.loadWebForLocale(UrlBuilder.getLocale()));
        }
    }
}
