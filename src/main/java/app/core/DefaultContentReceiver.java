/*
 * Implements ContentReceiver by returning the given content unchanged, so callers see that nothing
 * was consumed.
 */
package app.core;

/**
 * The receiver for views that take no content: everything is handed back unconsumed.
 */
public final class DefaultContentReceiver implements ContentReceiver {
    @Override
    public ContentInfo2 onReceiveContent(ContentInfo2 content) {
        return content;
    }
}
