/*
 * A runnable whose kind picks one MainActivity job, and each branch reads and writes the
 * activity's fields directly. Any kind other than 0 or 2 takes the guide-button branch, which
 * restores the saved position and the collapsed flag.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lantatec.msapk.MainActivity;
import com.lantatec.msapk.R;

/** Kind 0 places the pill and the tab styles at start, 2 polls the login status, 3 places the guide button. */
public final class RetryRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public RetryRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                boolean discover = activity.discoverShown;
                View tab = activity.findViewById(discover ? R.id.tab_discover : R.id.tab_install);
                View pill = activity.findViewById(R.id.tab_pill);
                // Cancelling a running slide first stops it from moving the pill away from the
                // spot set next.
                activity.tabPill.cancel();
                // The pill jumps without animation to the centre of the active tab, using the same
                // formula as PillAnimationTask.
                pill.setX(tab.getX() + (tab.getWidth() - pill.getWidth()) / 2f);
                // Exactly one tab gets the selected style: Install when discover is false,
                // Discover when it is true.
                activity.setTabStyle(R.id.tab_install_icon, R.id.tab_install_label, !discover);
                activity.setTabStyle(R.id.tab_discover_icon, R.id.tab_discover_label, discover);
                return;
            }
            case 2:
                activity.loadStartupData();
                return;
            default: {
                // Saved place, else the right side just above the tab bar
                View ball = activity.guideBall;
                View parent = (View) ball.getParent();
                // Before layout the ball measures 0, so 48 dp by 52 dp stand in as its size for
                // placement.
                int width = ball.getWidth() > 0 ? ball.getWidth() : activity.dpToPx(48);
                int height = ball.getHeight() > 0 ? ball.getHeight() : activity.dpToPx(52);
                int margin = activity.dpToPx(12);
                SharedPreferences prefs = activity.getSharedPreferences("ms_guide", Context.MODE_PRIVATE);
                activity.guideCollapsed = prefs.getBoolean("collapsed", false);
                // The default x leaves margin between the ball's right edge and the parent's: a
                // parent 1080 wide, a ball 144 wide and a margin of 36 give 900.
                int x = prefs.getInt("x", parent.getWidth() - width - margin);
                if (!activity.guideCollapsed) {
                    // A collapsed button sits partly past the edge on purpose
                    x = ApkUtils.clampToParent(parent.getWidth(), width, x, margin);
                }
                ball.setX(x);
                // y is always clamped, unlike x, and its default puts the ball's bottom one margin
                // above the parent's bottom.
                ball.setY(ApkUtils.clampToParent(parent.getHeight(), height, prefs.getInt("y", parent.getHeight() - height - margin), margin));
            }
        }
    }
}
