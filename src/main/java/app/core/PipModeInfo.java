/*
 * An immutable value that carries one flag and has no behaviour.
 */
package app.core;

/** Picture-in-picture mode change: active tells whether the window is now in that mode. */
public final class PipModeInfo {
    public final boolean active;

    public PipModeInfo(boolean active) {
        this.active = active;
    }
}
