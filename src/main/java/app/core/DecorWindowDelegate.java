/*
 * An abstract holder of window state that MenuRunnable and AnimationEndListener read and change;
 * subclasses only supply how a panel is invalidated.
 */
package app.core;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Window state that MenuRunnable works on: pending panel invalidation and the action-mode popup.
 */
public abstract class DecorWindowDelegate {
    /**
     * Bit 1 asks to invalidate panel 0, bit 4096 panel 108.
     */
    public int pendingFeatures;
    public boolean invalidatePending;
    public PopupWindow popupWindow;
    /**
     * The popup's content view, faded in when it is shown.
     */
    public View decorView;
    /**
     * Null when no fade is running; AnimationEndListener clears it when the fade ends.
     */
    public ViewAnimatorCompat animator;
    public boolean animatePopup;
    public View anchorView;

    public abstract void invalidatePanel(int featureId);
}
