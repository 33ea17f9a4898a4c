/*
 * Handles clicks for XapkActivity buttons chosen by action: 0 closes the screen or dismisses the
 * gate, 1 starts a spinner step, and any other value installs or opens the app. Each branch checks
 * the activity's extracting, spinning and startPending flags and ignores the click while work is
 * in flight, so repeated taps don't start a second job. Once this listener sets spinning or
 * startPending, later clicks on those branches are ignored until the flags are cleared.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lantatec.msapk.R;
import com.lantatec.msapk.XapkActivity;

public final class XapkClickListener implements View.OnClickListener {
    public final int action;
    public final XapkActivity activity;

    public XapkClickListener(XapkActivity xapkActivity, int i) {
        this.action = i;
        this.activity = xapkActivity;
    }

    @Override
    public final void onClick(View view) {
        XapkActivity xapkActivity = this.activity;
        switch (this.action) {
            case 0:
                // While extracting, the tap does nothing. Otherwise an open gate is hidden first,
                // and only a tap with no gate showing finishes the activity.
                if (!xapkActivity.extracting) {
                    if (!xapkActivity.gateShown) {
                        xapkActivity.finish();
                        return;
                    } else {
                        xapkActivity.hideGate();
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                // Needs an apkFile and no running work. Visibility 4 hides the action row but
                // keeps its space, and the action is queued on the spinner view so it runs on the
                // UI thread after this click returns.
                if (!xapkActivity.extracting && !xapkActivity.spinning && xapkActivity.apkFile != null) {
                    xapkActivity.spinning = true;
                    xapkActivity.findViewById(R.id.action_row).setVisibility(4);
                    xapkActivity.findViewById(R.id.action_spin).setVisibility(0);
                    xapkActivity.findViewById(R.id.action_spin).post(new ActivityAction(xapkActivity, 8));
                    return;
                }
                return;
            default:
                // A counter of 2 selects open mode, and any other value selects install mode.
                if (xapkActivity.counter != 2) {
                    if (!xapkActivity.extracting && !xapkActivity.startPending && !xapkActivity.spinning) {
                        xapkActivity.spinning = true;
                        xapkActivity.findViewById(R.id.action_row).setVisibility(4);
                        xapkActivity.findViewById(R.id.action_spin).setVisibility(0);
                        // An in-memory payload is installed directly; otherwise a sourceFile is
                        // downloaded first, with startPending set so another tap can't start a
                        // second download. With neither, only showActionRow is called.
                        if (xapkActivity.payload != null) {
                            ApkInstaller apkInstaller = new ApkInstaller(xapkActivity);
                            ActivityHelper.getHost(xapkActivity);
                            DeferredAction installAction = new DeferredAction(xapkActivity, 5, apkInstaller);
                            // The install work is handed to ApkUtils.runInBackground instead of
                            // running on the click's thread.
                            ApkUtils.runInBackground(installAction);
                            return;
                        } else if (xapkActivity.sourceFile != null) {
                            xapkActivity.startPending = true;
                            DownloadTask downloadTask = new DownloadTask(xapkActivity, xapkActivity.sourceFile);
                            ActivityHelper.getHost(xapkActivity);
                            DeferredAction downloadAction = new DeferredAction(xapkActivity, 5, downloadTask);
                            ApkUtils.runInBackground(downloadAction);
                            return;
                        } else {
                            xapkActivity.showActionRow();
                            return;
                        }
                    }
                    return;
                } else if (!xapkActivity.extracting && !xapkActivity.startPending && !xapkActivity.spinning && xapkActivity.label.length() != 0) {
                    Intent launchIntentForPackage = xapkActivity.getPackageManager().getLaunchIntentForPackage(xapkActivity.label);
                    // When no launch intent exists, as for a package that is not installed or has
                    // no launcher entry, a short toast appears and the screen stays open.
                    if (launchIntentForPackage == null) {
                        Toast.makeText(xapkActivity, R.string.open_failed, 0).show();
                        return;
                    } else {
                        xapkActivity.startActivity(launchIntentForPackage);
                        xapkActivity.finish();
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
