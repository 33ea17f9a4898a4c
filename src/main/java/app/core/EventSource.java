package app.core;

/** Whatever sends the events that observer methods receive. */
public interface EventSource {
}
