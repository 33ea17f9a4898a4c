/*
 * Routes three events to MainActivity. A pull to refresh reloads the app list. A row click opens
 * XapkActivity for that file. An update result may show a dialog.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantatec.msapk.MainActivity;
import com.lantatec.msapk.XapkActivity;

/** The Install tab's callbacks: pull to refresh, a row tap (the row's tag is its path), and the update check's result. */
public final class RefreshCallback implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public final MainActivity activity;

    public RefreshCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshApps(true);
    }

    @Override
    public void onClick(View row) {
        // The row's tag must be a String or the cast throws, and it reaches XapkActivity as the
        // app_path extra.
        activity.startActivity(new Intent(activity, XapkActivity.class).putExtra("app_path", (String) row.getTag()));
    }

    /** Offers the new version with its note and a download button; nothing without an update. */
    public final void onUpdateResult(boolean hasUpdate, String note, String version, final String url) {
        // A result that arrives after the activity began finishing or was destroyed is dropped,
        // because showing a dialog on such a window can fail.
        if (!hasUpdate || activity.isFinishing() || activity.isDestroyed()) return;
        // The positive button passes url to openExternalUrl, and the negative button only closes
        // the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(version)
                .setMessage(note)
                .setPositiveButton("下载", (dialog, which) -> activity.openExternalUrl(url))
                .setNegativeButton("取消", null)
                .show();
    }
}
