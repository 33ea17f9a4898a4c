/*
 * Static pass-through to Typeface.create with a weight and an italic flag.
 */
package app.core;

import android.graphics.Typeface;

public abstract class TypefaceStyler {
    public static Typeface create(Typeface typeface, int i, boolean z) {
        return Typeface.create(typeface, i, z);
    }
}
