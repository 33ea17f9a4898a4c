/*
 * Declares two boolean queries, busy and ready, for implementers to answer.
 */
package app.core;

public interface StateToggle {
    boolean isBusy();
    boolean isReady();
}
