/*
 * Tracks panes in a weak map and, on every global layout below API 28, compares each pane's
 * current visibility with the stored one. On a difference it sends a pane-appeared or
 * pane-disappeared accessibility change. The listener joins a view's tree observer when that view
 * attaches and leaves it on detach, so layouts are only watched while the view is attached.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Below API 28, reports a titled pane that appears or disappears after a layout.
 */
public final class PaneVisibilityListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Each pane's last known visibility.
     */
    public final WeakHashMap<View, Boolean> visibilities = new WeakHashMap<>();

    @Override
    public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT < 28) {
            for (Map.Entry<View, Boolean> entry : visibilities.entrySet()) {
                View pane = entry.getKey();
                // A pane counts as visible only if it and all its ancestors are shown and its
                // window is visible, so a shown view in a hidden window counts as gone.
                boolean visible = pane.isShown() && pane.getWindowVisibility() == View.VISIBLE;
                if (visible != entry.getValue()) {
                    ViewCompat.notifyContentChanged(pane, visible ? AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED : AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED);
                    // Storing the new state makes the event fire once per change, not again on
                    // every later layout.
                    entry.setValue(visible);
                }
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
