package app.core;

/**
 * A content listener set on a view for some MIME types.
 */
public interface ContentListenerTag extends OnReceiveContentListener {
}
