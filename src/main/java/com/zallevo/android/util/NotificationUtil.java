package com.zallevo.android.util;

import android.support.v4.app.NotificationManagerCompat;

import com.zallevo.android.ZalleVoApplication;

public class NotificationUtil {
    /**
     * The messaging service reads this field directly, and the getter and setter work on the same
     * field.
     */
    public static boolean isInBackground = false;

    /**
     * Whether notifications from this app are enabled.
     */
    public static boolean isNotificationEnabled() {
        // This reflects the user's notification setting for this app and needs
        // ZalleVoApplication.with() to return a context.
        return NotificationManagerCompat.from(ZalleVoApplication.with()).areNotificationsEnabled();
    }

    public static boolean isInBackground() {
        return isInBackground;
    }

    public static void setIsInBackground(boolean isInBackground) {
        NotificationUtil.isInBackground = isInBackground;
    }

}
