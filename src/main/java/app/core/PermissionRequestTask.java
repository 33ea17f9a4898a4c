/*
 * One runnable does two jobs, and the constructor that was used fixes which through kind. The
 * untyped target and payload fields are cast back in run according to kind, so a field never holds
 * the wrong type for its kind.
 */
package app.core;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;
import android.widget.TextView;

import com.lantatec.msapk.MainActivity;

/**
 * Kind 0: before API 23 permissions are granted at install, so the request is answered at once
 * with the current grant results (request code 21). Kind 1: sets a typeface with a style on a view.
 */
public final class PermissionRequestTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int style;

    public PermissionRequestTask(String[] permissions, MainActivity activity) {
        this.kind = 0;
        this.target = activity;
        this.payload = permissions;
        this.style = 0;
    }

    public PermissionRequestTask(TextView view, Typeface typeface, int style) {
        this.kind = 1;
        this.target = view;
        this.payload = typeface;
        this.style = style;
    }

    public void run() {
        // Kind 1 applies the stored typeface and style and returns, so everything below runs for
        // kind 0 only.
        if (kind == 1) {
            ((TextView) target).setTypeface((Typeface) payload, style);
            return;
        }
        MainActivity activity = (MainActivity) target;
        String[] permissions = (String[]) payload;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Each permission is checked for this process's pid and uid and mapped to granted or
            // denied, so results line up index for index with permissions. An empty array yields
            // an empty result.
            results[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(21, permissions, results);
    }
}
