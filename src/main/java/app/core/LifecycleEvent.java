/*
 * Lists the two lifecycle events that observers receive: start and stop.
 */
package app.core;

public enum LifecycleEvent {
    ON_START,
    ON_STOP
}
