/*
 * Static wrappers that forward a search request with its SearchEvent, or an action-mode start with
 * its type, to the given Window.Callback, returning the callback's result unchanged.
 */
package app.core;

import android.view.ActionMode;
import android.view.SearchEvent;
import android.view.Window;

public abstract class WindowCallbackHelper {

	public static boolean dispatchSearchRequested(Window.Callback callback, SearchEvent searchEvent) {
		return callback.onSearchRequested(searchEvent);
	}

	public static ActionMode startWindowActionMode(Window.Callback callback, ActionMode.Callback callback2, int i) {
		return callback.onWindowStartingActionMode(callback2,i);
	}
}
