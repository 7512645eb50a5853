package com.telbelor;

import android.app.Notification;

/**
 * Helper class for notification action features.
 */
public abstract class NotificationActions {
    /**
     * Allow user to access notification action from lock screen.
     */
    public static void disableAuthentication(Notification.Action.Builder actionBuilder) {
        // setAuthenticationRequired exists only from API 31, so callers must check the SDK level.
        actionBuilder.setAuthenticationRequired(false);
    }
}
