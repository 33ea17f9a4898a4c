/*
 * Pairs the emoji font provider with the FontLoader that loads its font; it only stores the
 * loader.
 */
package app.core;

/** The device's emoji font provider, with the loader that fetches its font. */
public final class EmojiFontSource {
    public final FontLoader loader;

    public EmojiFontSource(FontLoader loader) {
        this.loader = loader;
    }
}
