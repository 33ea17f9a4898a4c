/*
 * Plain fields with no logic: a pending flag, with a typeface and style kept beside it.
 */
package app.core;

import android.graphics.Typeface;

/**
 * A TextView's font state while a font loads.
 */
public final class TextStyleHelper {
    /**
     * True while a loaded font may still be applied.
     */
    public boolean fontPending;
    public Typeface typeface;
    public int style;
}
