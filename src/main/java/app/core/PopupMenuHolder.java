/*
 * A holder with public fields and no logic, whose view, title, callback and flag are set by
 * callers.
 */
package app.core;

import android.view.View;
import android.view.Window;

/**
 * A bar whose overflow click reports one menu item with its title to the window callback.
 */
public final class PopupMenuHolder {
    public View view;
    public CharSequence title;
    public Window.Callback callback;
    public boolean menuEnabled;
}
