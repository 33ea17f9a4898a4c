/*
 * Asks NotificationManager whether the user currently allows this app's notifications.
 */
package app.core;

import android.app.NotificationManager;

public final class NotificationPermissionChecker {
    public static boolean areNotificationsEnabled(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }
}
