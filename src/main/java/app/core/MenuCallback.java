/*
 * Lets an owner react when a MenuModel changes how it is shown.
 */
package app.core;

public interface MenuCallback {
    /** Called when the menu switches how it is shown, e.g. before its overflow opens. */
    void onMenuModeChange(MenuModel menu);
}
