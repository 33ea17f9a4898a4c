/*
 * Reports a failed install with a long toast, then finishes the SplitInstallActivity. It must run
 * on the UI thread, since it shows a toast and finishes the screen.
 */
package app.core;

import android.widget.Toast;

import com.lantatec.msapk.R;
import com.lantatec.msapk.SplitInstallActivity;

/** Kind 8: the install session failed, so say so and close the screen. */
public final class FinishRunnable implements Runnable {
    public final int kind;
    public final SplitInstallActivity activity;

    public FinishRunnable(int kind, SplitInstallActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The toast is shown before finish, and a toast stays visible after its activity closes.
        Toast.makeText(activity, R.string.install_failed, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
