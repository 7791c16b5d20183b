/*
 * Supplies a fresh view id from the platform's View.generateViewId, for views created in code.
 */
package com.brivirel.helpmorelib.badge.customview;

import android.view.View;

final class ViewIdGenerator {

    static int generate() {
        return View.generateViewId();
    }
}
