/*
 * Runnable that carries out one step on an XapkActivity, chosen by the integer code given at
 * construction. The steps are finishing, opening MainActivity at a login or VIP page, hiding the
 * gate, exiting, showing the action row, starting extraction, or deleting the current package
 * file. Codes 0 to 7 each name one step, and any other value falls through to the default branch,
 * which runs the delete path. Every branch reads or changes the activity directly.
 */
package app.core;

import android.content.Intent;
import android.widget.Toast;

import com.lantatec.msapk.MainActivity;
import com.lantatec.msapk.R;
import com.lantatec.msapk.XapkActivity;

import java.io.File;

public final class ActivityAction implements Runnable {
    public final XapkActivity activity;
    public final int action;
    private static final int ACTION_FINISH = 0;
    private static final int ACTION_LOGIN = 1;
    private static final int ACTION_HIDE_GATE = 2;
    private static final int ACTION_VIP = 3;
    private static final int ACTION_EXIT = 4;
    private static final int ACTION_SHOW_ACTION_ROW = 5;
    private static final int ACTION_START_EXTRACT = 6;
    private static final int ACTION_EXIT_WITH_UI_RESET = 7;

    public ActivityAction(XapkActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public void run() {
        XapkActivity activity = this.activity;
        switch (action) {
            case ACTION_FINISH:
                activity.finish();
                break;
            case ACTION_LOGIN: {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("site_url", "https://www.apphub.example/yhdl");
                intent.putExtra("site_login", true);
                // Both web-page actions use the same flag set and differ only in the site_login
                // extra, which is true here and false for the VIP page.
                intent.addFlags(603979776);
                activity.startActivity(intent);
                break;
            }
            case ACTION_HIDE_GATE: {
                activity.hideGate();
                break;
            }
            case ACTION_VIP: {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("site_url", "https://www.apphub.example/user/vip/");
                intent.putExtra("site_login", false);
                intent.addFlags(603979776);
                activity.startActivity(intent);
                break;
            }
            case ACTION_EXIT: {
                XapkActivity.exitImmediately(activity);
                break;
            }
            case ACTION_SHOW_ACTION_ROW: {
                activity.startPending = false;
                activity.showActionRow();
                Toast.makeText(activity, R.string.msx_bad, Toast.LENGTH_LONG).show();
                break;
            }
            case ACTION_START_EXTRACT: {
                activity.startExtraction();
                break;
            }
            case ACTION_EXIT_WITH_UI_RESET: {
                XapkActivity.exitWithUiReset(activity);
                break;
            }
            default:
                // Any code outside 0 to 7 deletes the package file. Nothing happens if the
                // activity is already finishing or has no apkFile.
                if (activity.isFinishing()) break;
                File file = activity.apkFile;
                if (file == null) break;
                // When sourceFile is set, it is deleted instead of apkFile.
                if (activity.sourceFile != null) {
                    file = activity.sourceFile;
                }
                // A file that is already gone counts as deleted; otherwise the result of delete()
                // decides.
                boolean deleted = !file.exists() || file.delete();
                // cachedPath must be non-null. A non-empty path naming a different file is also
                // removed, and that result does not change the outcome.
                if (activity.cachedPath.length() > 0) {
                    File cached = new File(activity.cachedPath);
                    if (!cached.equals(file)) {
                        //noinspection ResultOfMethodCallIgnored
                        cached.delete();
                    }
                }
                // On failure the activity stays open with its action row shown; only a successful
                // delete finishes it.
                if (!deleted) {
                    activity.showActionRow();
                    Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    break;
                }
                activity.finish();
        }
    }
}
