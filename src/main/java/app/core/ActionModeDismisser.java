package app.core;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

// Applies the target visibility to the context view once its animation ends without being cancelled
public final class ActionModeDismisser implements ViewAnimationListener {
    public final ActionBarContextView contextView;
    public boolean cancelled;
    /**
     * Applied only when the animation ends without a cancel.
     */
    public int visibility;

    public ActionModeDismisser(ActionBarContextView actionBarContextView) {
        this.contextView = actionBarContextView;
        this.cancelled = false;
    }

    @Override
    public final void onAnimationCancel() {
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd() {
        // A cancelled animation leaves the view untouched.
        if (this.cancelled) {
            return;
        }
        ActionBarContextView actionBarContextView = this.contextView;
        actionBarContextView.setVisibility(this.visibility);
    }

    @Override
    public final void onAnimationStart() {
        this.contextView.setVisibility(View.VISIBLE);
        // Reset on start so a cancel from an earlier run does not block this run's end.
        this.cancelled = false;
    }
}
