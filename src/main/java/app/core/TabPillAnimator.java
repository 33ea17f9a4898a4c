/*
 * A shared holder for the pill's current animator, set by PillAnimationTask and cleared by cancel.
 */
package app.core;

import android.animation.Animator;

/** The tab pill's motion: the animator now moving it, if any. */
public final class TabPillAnimator {
    public Animator running;

    /** Stops the pill where it is. */
    public final void cancel() {
        if (running != null) {
            running.cancel();
            // Clearing the field makes a repeated cancel do nothing.
            running = null;
        }
    }
}
