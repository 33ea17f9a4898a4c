package app.core;

/**
 * API 28 calls; create(Typeface, weight, italic) is TypefaceStyler's.
 */
public abstract class Api28Impl extends TypefaceStyler {
}
