/*
 * Stores one public started flag that other code sets and reads; it contains no logic.
 */
package app.core;

/** Hosts fragments; started is true between its start and stop. */
public final class FragmentHost {
    public boolean started;
}
