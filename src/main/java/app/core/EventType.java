package app.core;

/** A kind of event that observer methods register for. */
public interface EventType {
}
