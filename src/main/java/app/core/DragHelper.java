/*
 * Holds drag and fling state for a view: context, a callback, separate horizontal and vertical
 * scroller states, and a velocity tracker. Pointer id, touch slop and max fling velocity start at
 * -1, and overscrollRange starts as Integer.MAX_VALUE and 0.
 */
package app.core;

import android.content.Context;
import android.view.VelocityTracker;

public final class DragHelper {

    public final Context context;

    public final CompatWrapper callback;

    public final ScrollerState horizontalState;

    public final ScrollerState verticalState;

    public int activePointerId = -1;

    public int touchSlop = -1;

    public int maxFlingVelocity = -1;

    public final int[] overscrollRange = new int[]{Integer.MAX_VALUE, 0};

    public VelocityTracker velocityTracker;

    public float velocityX;

    public DragHelper(Context context, CompatWrapper callback) {
        ScrollerState scrollerState = new ScrollerState();
        ScrollerState scrollerState2 = new ScrollerState();
        this.context = context;
        this.callback = callback;
        this.horizontalState = scrollerState;
        this.verticalState = scrollerState2;
    }
}
