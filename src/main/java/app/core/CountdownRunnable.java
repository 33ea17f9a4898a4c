/*
 * Re-posts itself on the activity's handler once a second, reading and changing secondsLeft and
 * the finishing flag it shares with SplashActivity.
 */
package app.core;

import android.widget.TextView;

import com.lantatec.msapk.R;
import com.lantatec.msapk.SplashActivity;

/** Counts the splash down once a second and closes it at zero. */
public final class CountdownRunnable implements Runnable {
    public final int kind;
    public final SplashActivity activity;

    public CountdownRunnable(int kind, SplashActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SplashActivity activity = this.activity;
        // Stops once the splash is closing, so a late tick neither updates the text nor finishes a
        // second time.
        if (activity.finishing || activity.isFinishing()) {
            return;
        }
        // E.g. starting from 3: the first tick shows 2 and re-posts, the next shows 1, and the
        // third reaches 0 and closes the splash.
        activity.secondsLeft--;
        if (activity.secondsLeft > 0) {
            ((TextView) activity.findViewById(R.id.splash_skip)).setText(activity.getString(R.string.splash_skip, activity.secondsLeft));
            activity.handler.postDelayed(this, 1000);
            return;
        }
        // Set before finish, so any tick still queued returns at the check above.
        activity.finishing = true;
        activity.finish();
        // 0, 0 removes the closing transition.
        activity.overridePendingTransition(0, 0);
    }
}
