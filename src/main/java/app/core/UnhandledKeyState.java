/*
 * Holds the lookup data for routing an unhandled key: a static list of registered views shared by
 * all instances, and per-instance maps from views and key codes. findUnhandledView only descends
 * through views in views, so that map must hold every ancestor of a registered view for the search
 * to reach it.
 */
package app.core;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Per-window state for unhandled key events below API 28.
 */
public final class UnhandledKeyState {
    /**
     * Weak references to the views registered for unhandled keys.
     */
    public static final ArrayList<WeakReference<View>> unhandledViews = new ArrayList<>();
    /**
     * The registered views and their ancestors.
     */
    public WeakHashMap<View, Boolean> views;
    /**
     * Per key code, the view that took its key down.
     */
    public SparseArray<WeakReference<View>> pendingKeys;
    public WeakReference<KeyEvent> lastKeyEvent;

    /**
     * Depth first, last child first: the deepest view under view that is registered or holds a
     * registered view, or null.
     */
    public View findUnhandledView(View view) {
        // A null map, or a view missing from it, ends that branch at once, so unrelated subtrees
        // are never walked.
        if (views == null || !views.containsKey(view)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, so the last matching child wins over earlier
            // siblings.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findUnhandledView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return view;
    }
}
