/*
 * Static wrapper that builds a platform Insets from four edge values by calling Insets.of
 * directly.
 */
package app.core;

import android.graphics.Insets;

public abstract class InsetsHelper {

	public static Insets of(int left, int top, int right, int bottom) {
		return Insets.of(left, top, right, bottom);
	}
}
