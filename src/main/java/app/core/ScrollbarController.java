/*
 * Holds the scrollbar's layout numbers and two state codes for a RecyclerView. setState stores the
 * new state and invalidates the view so the next draw shows it, so recyclerView must be set before
 * setState is called.
 */
package app.core;

import android.animation.ValueAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrollbar thumbs drawn over a RecyclerView. state: 0 hidden, 1 visible, 2 dragging;
 * animationState: 0 hidden, 2 shown.
 */
public final class ScrollbarController {
    public RecyclerView recyclerView;
    public ValueAnimator fadeAnimator;
    public int viewWidth;
    public int viewHeight;
    /**
     * Smallest view size that gets a scrollbar.
     */
    public int minScrollRange;
    public boolean verticalNeeded;
    public boolean horizontalNeeded;
    public int verticalThumbCenter;
    public int verticalThumbHeight;
    public int horizontalThumbCenter;
    public int horizontalThumbWidth;
    public int state;
    public int animationState;

    public void setState(int state) {
        this.state = state;
        recyclerView.invalidate();
    }
}
