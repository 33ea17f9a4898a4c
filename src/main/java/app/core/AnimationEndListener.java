/*
 * Start and end hooks for one animator, reaching the popup view and the animator through
 * owner.delegate.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Kind 0 (the only one) is a MenuRunnable's popup fade-in: the view is shown at its start and
 * left at full alpha, with the animator released, at its end.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final MenuRunnable owner;

    public AnimationEndListener(int kind, MenuRunnable owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Made visible at the start so the fade can be seen from its first frame.
        owner.delegate.decorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        DecorWindowDelegate delegate = owner.delegate;
        delegate.decorView.setAlpha(1.0F);
        // The listener is detached and the animator field cleared, so a null delegate.animator
        // shows that no fade is running.
        delegate.animator.setListener(null);
        delegate.animator = null;
    }
}
