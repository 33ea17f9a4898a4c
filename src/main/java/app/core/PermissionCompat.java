/*
 * Passes a permission request unchanged to the activity and does no version check of its own.
 */
package app.core;

import android.app.Activity;

public final class PermissionCompat {
    /** The platform request (API 23+); the answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
