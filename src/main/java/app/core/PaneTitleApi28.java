/*
 * Reads a view's pane title through the platform method that API 28 added, so call it only on 28
 * or later.
 */
package app.core;

import android.view.View;

public abstract class PaneTitleApi28 {
    public static CharSequence getPaneTitle(View view) {
        return view.getAccessibilityPaneTitle();
    }
}
