/*
 * Static pass-throughs that forward each call unchanged to the matching AccessibilityNodeInfo
 * method, so callers have one place for these node APIs. The class holds no state. Its only logic
 * is converting durations to and from plain milliseconds. Being abstract with only static members,
 * it is used without creating an instance.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class AccessibilityNodeHelper {

	public static boolean hasRequestInitialAccessibilityFocus(AccessibilityNodeInfo node) {
		return node.hasRequestInitialAccessibilityFocus();
	}

	public static void setRequestInitialAccessibilityFocus(AccessibilityNodeInfo node, boolean requested) {
		node.setRequestInitialAccessibilityFocus(requested);
	}

	public static boolean isAccessibilityDataSensitive(AccessibilityNodeInfo node) {
		return node.isAccessibilityDataSensitive();
	}

	public static void setAccessibilityDataSensitive(AccessibilityNodeInfo node, boolean sensitive) {
		node.setAccessibilityDataSensitive(sensitive);
	}

	/**
	 * Fills the caller's Rect in place rather than returning a new one, so the caller owns
	 * outBounds and may reuse it.
	 */
	public static void getBoundsInWindow(AccessibilityNodeInfo nodeInfo, Rect outBounds) {
		nodeInfo.getBoundsInWindow(outBounds);
	}

	public static void setBoundsInWindow(AccessibilityNodeInfo nodeInfo, Rect bounds) {
		nodeInfo.setBoundsInWindow(bounds);
	}

	public static void setQueryFromAppProcessEnabled(
			AccessibilityNodeInfo accessibilityNodeInfo, View root, boolean enabled) {
		accessibilityNodeInfo.setQueryFromAppProcessEnabled(root, enabled);
	}

	/**
	 * Returns the shared platform constant rather than a new action, so every call yields the same
	 * instance.
	 */
	public static AccessibilityNodeInfo.AccessibilityAction scrollInDirectionAction() {
		return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
	}

	public static CharSequence getContainerTitle(AccessibilityNodeInfo nodeInfo) {
		return nodeInfo.getContainerTitle();
	}

	public static void setContainerTitle(
			AccessibilityNodeInfo nodeInfo, CharSequence containerTitle) {
		nodeInfo.setContainerTitle(containerTitle);
	}

	/**
	 * Duration.toMillis drops any sub-millisecond part, so 1.5 ms reads back as 1, and it throws
	 * ArithmeticException if the value does not fit in a long.
	 */
	public static long getMinDurationMillis(AccessibilityNodeInfo nodeInfo) {
		return nodeInfo.getMinDurationBetweenContentChanges().toMillis();
	}

	/**
	 * Duration.ofMillis is exact, so a value set here, say 300, reads back as 300 through
	 * getMinDurationMillis.
	 */
	public static void setMinDurationMillis(AccessibilityNodeInfo nodeInfo, long durationMillis) {
		nodeInfo.setMinDurationBetweenContentChanges(Duration.ofMillis(durationMillis));
	}
}
