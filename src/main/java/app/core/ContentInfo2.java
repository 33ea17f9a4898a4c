/*
 * The app's content type, holding one CompatWrapper; ContentListenerAdapter builds one for each
 * platform payload.
 */
package app.core;

/**
 * Content offered to a view (a paste, a drop, an input-method commit).
 */
public final class ContentInfo2 {
    public final CompatWrapper compat;

    public ContentInfo2(CompatWrapper compat) {
        this.compat = compat;
    }
}
