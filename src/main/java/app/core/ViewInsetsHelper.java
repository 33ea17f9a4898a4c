/*
 * A static shortcut that asks the view to have window insets sent to it again.
 */
package app.core;

import android.view.View;

public abstract class ViewInsetsHelper {
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
