/*
 * On API 21 and above, looks up the framework view id "right_icon" by name in the android package
 * and makes that view invisible in the notification's content, heads-up and big content layouts.
 * Any exception is logged and swallowed, so the notification is used unchanged.
 */
package com.brivirel.sleeptimer.util;

import android.app.Notification;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.brivirel.sleeptimer.App;

import timber.log.Timber;

public class NotificationHelper {

    // Hides the system "right_icon" view in all notification layouts
    public static void hideRightIcon(Notification notification) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                final Resources res = App.getInstance().getResources();
                final String pkg = android.R.class.getPackage().getName();
                // getIdentifier returns 0 when no such id exists, which skips all changes.
                final int rightIconIndentifier = res.getIdentifier("right_icon", "id", pkg);

                if (rightIconIndentifier != 0x00) {
                    if (notification.contentView != null) {
                        // INVISIBLE hides the icon but keeps its space in the layout.
                        notification.contentView.setViewVisibility(rightIconIndentifier, View.INVISIBLE);
                    }

                    if (notification.headsUpContentView != null) {
                        notification.headsUpContentView.setViewVisibility(rightIconIndentifier, View.INVISIBLE);
                    }

                    if (notification.bigContentView != null) {
                        notification.bigContentView.setViewVisibility(rightIconIndentifier, View.INVISIBLE);
                    }
                }

            }
        } catch (Exception e) {
            Timber.e(e, "Hack is crashed");
        }

    }
}
