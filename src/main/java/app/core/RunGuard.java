/*
 * The flag is volatile, so a write on one thread is seen by readers on other threads, and afterRun
 * clears it.
 */
package app.core;

/** Tells whether a guarded run is under way; afterRun ends it. */
public final class RunGuard {
    public volatile boolean running;

    public void afterRun() {
        running = false;
    }
}
