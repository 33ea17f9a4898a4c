/*
 * An immutable value that carries one flag and has no behaviour.
 */
package app.core;

/** Multi-window mode change: active tells whether the window is now in multi-window mode. */
public final class WindowModeInfo {
    public final boolean active;

    public WindowModeInfo(boolean active) {
        this.active = active;
    }
}
