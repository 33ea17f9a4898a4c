/*
 * Keeps a shared list of runnables. flush takes a snapshot of the list and empties it while
 * holding the list's lock, then runs the copies in order.
 */
package app.core;

import java.util.ArrayList;

/** Actions held back while holding is set; flush runs and clears them in order. */
public final class DelayedActions {
    public final ArrayList<Runnable> pending = new ArrayList<>();
    public boolean holding;

    /** Ending the hold runs what waited. */
    public void updateState(boolean holding) {
        this.holding = holding;
        // Setting holding to true only records the flag; nothing runs until a later call passes
        // false.
        if (!holding) flush();
    }

    public void flush() {
        ArrayList<Runnable> actions;
        synchronized (pending) {
            // Actions run from the copy and outside the lock, so an action may add to pending
            // without a ConcurrentModificationException. Anything it adds waits for the next
            // flush.
            actions = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable action : actions) action.run();
    }
}
