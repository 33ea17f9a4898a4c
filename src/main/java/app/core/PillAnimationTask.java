/*
 * A runnable that slides the pill view's X until the pill is centred under a tab. It stores its
 * animator in the shared TabPillAnimator so that a later slide or the start-up placement can
 * cancel it.
 */
package app.core;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/** Slides the pill under the tab, replacing a slide still running. */
public final class PillAnimationTask implements Runnable {
    public final TabPillAnimator animator;
    public final View tab;
    public final View pill;
    public final int kind;

    public PillAnimationTask(TabPillAnimator animator, View tab, View pill, int kind) {
        this.animator = animator;
        this.tab = tab;
        this.pill = pill;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Cancelling first stops an older slide from fighting this one over the pill's X.
        animator.cancel();
        // Example: a tab at x 100 that is 120 wide and a pill 40 wide give 100 + (120 - 40) / 2 =
        // 140.
        float x = tab.getX() + (tab.getWidth() - pill.getWidth()) / 2f;
        ObjectAnimator slide = ObjectAnimator.ofFloat(pill, View.X, pill.getX(), x);
        slide.setDuration(220);
        slide.setInterpolator(new DecelerateInterpolator());
        animator.running = slide;
        slide.start();
    }
}
