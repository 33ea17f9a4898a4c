/*
 * Each has-flag tells TintApplier whether the value beside it counts, and a value whose flag is
 * false is ignored.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public final class TintSpec {
    public ColorStateList tintList;
    public boolean hasTintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;
}
