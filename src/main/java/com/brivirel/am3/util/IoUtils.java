/*
 * A static helper that closes a resource and logs any IOException instead of throwing it, so
 * cleanup code cannot hide an exception thrown earlier.
 */
package com.brivirel.am3.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }
}
