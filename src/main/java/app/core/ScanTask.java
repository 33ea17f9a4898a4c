/*
 * One instance runs twice. First, off the main thread, it walks shared storage and stores the
 * result in found. Then runOnUiThread runs it again, and because found is now set it updates the
 * list instead. The spinner wait is measured from startedAt, which must be on the uptimeMillis
 * clock.
 */
package app.core;

import android.os.Environment;
import android.os.SystemClock;

import com.lantatec.msapk.MainActivity;
import com.lantatec.msapk.R;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the package files on shared storage on its own thread, then runs again on the main thread
 * to hand them to the list; a spinner shown for the scan stays at least MIN_SPIN_MS from startedAt.
 */
public final class ScanTask implements Runnable {
    public static final long MIN_SPIN_MS = 400;
    public final MainActivity activity;
    public final boolean showSpinner;
    public final long startedAt;
    // null until the walk ends; set, the next run is the main-thread part.
    public ArrayList<File> found;

    public ScanTask(MainActivity activity, boolean showSpinner, long startedAt) {
        this.activity = activity;
        this.showSpinner = showSpinner;
        this.startedAt = startedAt;
    }

    public void run() {
        if (found == null) {
            ArrayList<File> files = new ArrayList<>();
            ArrayDeque<File> dirs = new ArrayDeque<>();
            // An explicit stack replaces recursion, so a deep folder tree cannot overflow the call
            // stack.
            dirs.push(Environment.getExternalStorageDirectory());
            while (!dirs.isEmpty()) {
                File[] children = dirs.pop().listFiles();
                // listFiles returns null for a folder it cannot read, and that folder is skipped
                // without ending the walk.
                if (children == null) continue;
                for (File child : children) {
                    // Names are lowercased in a fixed locale, so .APK also matches whatever the
                    // device language is.
                    String name = child.getName().toLowerCase(Locale.US);
                    if (child.isDirectory()) dirs.push(child);
                    else if (name.endsWith(".apk") || name.endsWith(".xapk") || name.endsWith(".apks") || name.endsWith(".msx")) files.add(child);
                }
            }
            found = files;
            // found is set before the handoff, so the second run takes the list-update branch.
            activity.runOnUiThread(this);
            return;
        }
        activity.appItems.clear();
        activity.appItems.addAll(found);
        // a file replaced since the last scan shows its new icon and version
        activity.appAdapter.icons.clear();
        activity.appAdapter.versions.clear();
        activity.appAdapter.items = activity.appItems;
        // The current search text is applied again, with a null text taken as empty, so the new
        // list stays filtered.
        activity.appAdapter.filter(activity.searchField.getText() == null ? "" : activity.searchField.getText().toString());
        activity.installRefresh.setRefreshing(false);
        // Example: a scan that started at 1000 with the clock now at 1250 gives 1000 + 400 - 1250
        // = 150 ms more spinner, while a scan longer than 400 ms hides it at once.
        long wait = showSpinner ? startedAt + MIN_SPIN_MS - SystemClock.uptimeMillis() : 0;
        if (wait > 0) activity.findViewById(R.id.discover_spin).postDelayed(activity::hideDiscoverSpinner, wait);
        else activity.hideDiscoverSpinner();
    }
}
