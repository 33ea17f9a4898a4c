/*
 * Holds, as plain public fields with no logic of their own, the views and pending state that
 * ActionBarTask work reads and clears when a show or hide animation ends. Nothing here starts,
 * orders or ends an animation; the tasks that run at animation end decide what to do with these
 * fields.
 */
package app.core;

import android.view.View;

import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.ActionBarOverlayLayout;

/**
 * The action bar state its show and hide animations finish with.
 */
public final class ActionBarHost {
    public boolean contentAnimations;
    public View contentView;
    public ActionBarContainer containerView;
    /**
     * The running show or hide animation, null when none runs.
     */
    public ViewPropertyAnimatorCompatSet currentAnimation;
    /**
     * An action mode whose destruction waits for the hide animation to end.
     */
    public ActionModeBase deferredActionMode;
    public ActionModeCallback deferredCallback;
    public ActionBarOverlayLayout overlayLayout;
}
