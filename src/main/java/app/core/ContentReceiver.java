package app.core;

/**
 * A view that takes content itself.
 */
public interface ContentReceiver {
    /**
     * Returns what was not consumed, or null.
     */
    ContentInfo2 onReceiveContent(ContentInfo2 content);
}
