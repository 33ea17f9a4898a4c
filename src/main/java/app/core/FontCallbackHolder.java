/*
 * Carries a single TypefaceApplier reference for font load results; it has no behaviour of its
 * own.
 */
package app.core;

/** Holds the applier a loaded typeface goes to; null drops the typeface. */
public final class FontCallbackHolder {
    public final TypefaceApplier callback;

    public FontCallbackHolder(TypefaceApplier callback) {
        this.callback = callback;
    }
}
