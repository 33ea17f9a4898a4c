/*
 * Holds the view only weakly, so this wrapper does not keep it alive. Each method gets the view
 * again and skips its call if the view is gone.
 */
package app.core;

import android.animation.Animator;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Drives a view's property animation; does nothing once the view is collected.
 */
public final class ViewAnimatorCompat {
    public final WeakReference<View> viewRef;

    public ViewAnimatorCompat(View view) {
        viewRef = new WeakReference<>(view);
    }

    public void setAlpha(float alpha) {
        // Reading the reference once into a local keeps the null check and the call on the same
        // object.
        View view = viewRef.get();
        if (view != null) {
            view.animate().alpha(alpha);
        }
    }

    public void setListener(Animator.AnimatorListener listener) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setListener(listener);
        }
    }

    public void cancel() {
        View view = viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }
}
