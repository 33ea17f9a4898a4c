/*
 * Listener for the scrollbar fade animator that settles the ScrollbarController's state when a
 * fade ends without being cancelled.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CancelAwareAnimatorListener extends AnimatorListenerAdapter {
    public final ScrollbarController owner;
    public boolean cancelled = false;

    public CancelAwareAnimatorListener(ScrollbarController owner) {
        this.owner = owner;
    }

    public void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    public void onAnimationEnd(Animator animator) {
        // A cancel is followed by an end callback; the flag swallows that one end and then resets
        // itself.
        if (this.cancelled) this.cancelled = false;
        else {
            ScrollbarController owner = this.owner;
            // fadeAnimator must produce Float values. A fade that ended at 0 sets state 0; any
            // other value sets animation state 2 and redraws.
            if (((Float) owner.fadeAnimator.getAnimatedValue()).floatValue() == 0.0F) {
                owner.animationState = 0;
                owner.setState(0);
            } else {
                owner.animationState = 2;
                owner.recyclerView.invalidate();
            }
        }
    }
}
