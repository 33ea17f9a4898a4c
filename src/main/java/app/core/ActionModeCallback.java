/*
 * Callback contract for action mode teardown; its one method is told which mode ended.
 */
package app.core;

public interface ActionModeCallback {
    /**
     * Called once the action mode is gone.
     */
    void onDestroyActionMode(ActionModeBase mode);
}
