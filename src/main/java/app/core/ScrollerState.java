package app.core;

/**
 * One axis's scroll state of a DragHelper.
 */
public final class ScrollerState {
}
