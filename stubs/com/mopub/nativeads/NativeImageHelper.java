/*
 * Stand-in for MoPub (com.mopub), an ad network SDK that is not rebuilt here: image caching for
 * native ads. Nothing is fetched; the images count as cached at once.
 */
package com.mopub.nativeads;

import android.content.Context;

import java.util.List;

public class NativeImageHelper {

    public interface ImageListener {
        void onImagesCached();

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    public static void preCacheImages(Context context, List<String> imageUrls, ImageListener listener) {
        listener.onImagesCached();
    }
}
