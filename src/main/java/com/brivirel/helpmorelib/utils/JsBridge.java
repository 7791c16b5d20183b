/*
 * Holds the name a page script uses to reach this object, and the activity subclasses act on;
 * setActivity must run before they use it, since the field starts null.
 */
package com.brivirel.helpmorelib.utils;

import android.app.Activity;

/**
 * An object the help page's script may call, under interfaceName.
 */
public class JsBridge {
    public String interfaceName;
    protected Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
