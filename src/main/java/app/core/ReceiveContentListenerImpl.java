package app.core;

/**
 * A content listener stored in a view's tag below API 31.
 */
public abstract class ReceiveContentListenerImpl implements OnReceiveContentListener {
}
