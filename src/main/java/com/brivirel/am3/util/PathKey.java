/*
 * Query strings and hosts are ignored, so URLs that differ only in those share one cached image.
 */
package com.brivirel.am3.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Glide cache key built from the URL path only, falling back to the default key when the path is empty.
 */
public class PathKey extends com.bumptech.glide.load.model.GlideUrl {

    private String path;

    public PathKey(String url) {
        super(url);
        // getPath can return null, and that case also falls back to the default key.
        path = Uri.parse(url).getPath();
    }

    @Override
    public String getCacheKey() {
        return !TextUtils.isEmpty(path) ? path : super.getCacheKey();
    }

}
