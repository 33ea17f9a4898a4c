/*
 * Receives nested-scroll steps tagged with an input type: start answers whether to join, accept
 * follows, pre-scroll fills consumed, scroll reports leftovers, and stop ends the sequence.
 */
package app.core;

import android.view.View;

public interface NestedScrollCallbacks {
   void onNestedScrollAccepted(View child, View target, int axes, int type);

   void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

   void onStopNestedScroll(View target, int type);

   void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);

   boolean onStartNestedScroll(View child, View target, int axes, int type);
}
