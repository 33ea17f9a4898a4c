/*
 * Gets the system notification manager once, in the constructor, and keeps it in a final field for
 * callers.
 */
package app.core;

import android.app.NotificationManager;
import android.content.Context;

public final class PermissionHelper {
    public final NotificationManager notificationManager;

    public PermissionHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
