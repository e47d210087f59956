/*
 * Reports whether this package's notification listener has been granted access by the user.
 */
package com.flashkit.core.base.lib.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the user gave this app's notification listener access.
 */
public class NotificationAccess {

    public static boolean isNotificationListenerEnabled(Context context) {
        // The answer is true only when our package name is in the list of enabled listener
        // packages.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
