/*
 * Holds two static drawable helpers. One forces a vector drawable on API 21 to re-evaluate its
 * tint by changing state. The other turns a tintMode attribute integer into a PorterDuff mode.
 */
package app.core;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

public abstract class DrawableSupport {
    /**
     * On API 21 a VectorDrawable's tint is refreshed by switching its state away and back.
     */
    public static void prepareDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT == 21 && drawable instanceof VectorDrawable) {
            int[] state = drawable.getState();
            // Any state that differs from the current one works here. An empty state is swapped
            // for checked and a non-empty one for empty, so the second setState is a real change
            // back.
            drawable.setState(state == null || state.length == 0 ? new int[]{android.R.attr.state_checked} : new int[0]);
            drawable.setState(state);
        }
    }

    /**
     * Maps the tintMode attribute's values; any other value gives defaultMode.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        // For example, 5 gives SRC_IN and 14 gives MULTIPLY, while 0 or any unlisted value returns
        // defaultMode unchanged.
        switch (value) {
            case 3: return PorterDuff.Mode.SRC_OVER;
            case 5: return PorterDuff.Mode.SRC_IN;
            case 9: return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
            default: return defaultMode;
        }
    }
}
