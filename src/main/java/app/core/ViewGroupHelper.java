/*
 * Static wrapper that returns whether the ViewGroup clips its children to its padding, read
 * straight from the platform getter.
 */
package app.core;

import android.view.ViewGroup;

public abstract class ViewGroupHelper {

	public static boolean getClipToPadding(ViewGroup viewGroup) {
		return viewGroup.getClipToPadding();
	}
}
