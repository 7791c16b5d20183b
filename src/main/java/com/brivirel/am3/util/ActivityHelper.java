/*
 * A static helper with a single activity hook, whose body is empty, so calling it has no effect.
 */
package com.brivirel.am3.util;

import android.app.Activity;

public class ActivityHelper {

    /**
     * Called with the activity a message is shown over; nothing is kept of it.
     */
    public static void trackActivity(Activity activity) {
    }
}
