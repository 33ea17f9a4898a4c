/*
 * Turns a TintSpec into a colour filter on a drawable, for one set of view states.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public abstract class TintApplier {
    /**
     * Filters the drawable with the tint list's colour for state, in SRC_IN unless a mode is set;
     * with no tint list the filter is removed, and a spec with neither part clears it.
     */
    public static void applyTint(Drawable drawable, TintSpec tint, int[] state) {
        if (!tint.hasTintList && !tint.hasTintMode) {
            drawable.clearColorFilter();
            return;
        }
        ColorStateList list = tint.hasTintList ? tint.tintList : null;
        // Example: a spec with a list and no mode tints with SRC_IN, and a spec with a mode but no
        // list sets a null filter.
        PorterDuff.Mode mode = tint.hasTintMode ? tint.tintMode : PorterDuff.Mode.SRC_IN;
        // The colour is picked for the given state array, and 0 is used when the list has nothing
        // for that state.
        drawable.setColorFilter(list == null || mode == null ? null : new PorterDuffColorFilter(list.getColorForState(state, 0), mode));
    }
}
