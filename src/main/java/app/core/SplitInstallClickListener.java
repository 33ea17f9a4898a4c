/*
 * Handles the split-install screen's buttons. Action 0 only finishes the activity, and any other
 * action first tries to launch the installed package, then finishes either way. An empty
 * packageName skips the launch lookup, and a null launch intent, as when the package has no
 * launcher entry, is skipped silently so the screen still closes.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.lantatec.msapk.SplitInstallActivity;

public final class SplitInstallClickListener implements View.OnClickListener {
    public final int action;
    public final SplitInstallActivity activity;

    public SplitInstallClickListener(SplitInstallActivity splitInstallActivity, int i) {
        this.action = i;
        this.activity = splitInstallActivity;
    }

    @Override
    public final void onClick(View view) {
        SplitInstallActivity splitInstallActivity = this.activity;
        switch (this.action) {
            case 0:
                int defaultCode = SplitInstallActivity.DEFAULT_CODE;
                splitInstallActivity.finish();
                return;
            default:
                Intent launchIntentForPackage = splitInstallActivity.packageName.length() == 0 ? null : splitInstallActivity.getPackageManager().getLaunchIntentForPackage(splitInstallActivity.packageName);
                if (launchIntentForPackage != null) {
                    splitInstallActivity.startActivity(launchIntentForPackage);
                }
                splitInstallActivity.finish();
                return;
        }
    }
}
