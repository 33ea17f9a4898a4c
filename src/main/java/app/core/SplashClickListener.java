/*
 * Both kinds act the same way: each click calls the activity's onBackPressed.
 */
package app.core;

import android.view.View;

import com.lantatec.msapk.SplashActivity;

/** Kind 0 the image, 1 the skip label: either closes the splash at once, reported as a skip. */
public final class SplashClickListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final int kind;

    public SplashClickListener(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
