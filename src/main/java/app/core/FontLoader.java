/*
 * Abstracts how a font is fetched; implementations report completion through the given
 * LoadCallback.
 */
package app.core;

public interface FontLoader {
    /** Starts loading; the result goes to callback. */
    void load(LoadCallback callback);
}
