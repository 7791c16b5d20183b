/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which Maven Central does not serve:
 * only the members the app calls. The player keeps its state and volume and checks that its
 * source can be opened; it decodes and plays no sound.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory {
    private final Context context;

    /**
     * The user agent is dropped here, while ExoPlayer's factory passes it to the HTTP data sources
     * it makes.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
    }

    /**
     * Opens an asset (asset:///path), a file URI or a file path.
     */
    public InputStream open(Uri uri) throws IOException {
        if ("asset".equals(uri.getScheme())) {
            return context.getAssets().open(uri.getPath().substring(1));
        }
        // A content or http URI is read as a file path here and fails, while ExoPlayer's default
        // data source reads both.
        File file = new File(uri.getScheme() == null ? uri.toString() : uri.getPath());
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new java.io.FileInputStream(file);
    }
}
