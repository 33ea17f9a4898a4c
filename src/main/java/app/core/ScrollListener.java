/*
 * Recomputes the scrollbar geometry of a ScrollbarController each time its RecyclerView scrolls.
 * For each axis it decides whether a bar is needed and where its thumb sits.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollListener extends RecyclerScrollCallback {
    public final ScrollbarController owner;

    public ScrollListener(ScrollbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView) {
        int offsetX = recyclerView.computeHorizontalScrollOffset();
        int offsetY = recyclerView.computeVerticalScrollOffset();
        ScrollbarController panel = owner;
        int rangeY = panel.recyclerView.computeVerticalScrollRange();
        int visibleHeight = panel.viewHeight;
        // A bar is needed only when the content is longer than the view and the view is at least
        // minScrollRange long.
        panel.verticalNeeded = rangeY - visibleHeight > 0 && visibleHeight >= panel.minScrollRange;

        int rangeX = panel.recyclerView.computeHorizontalScrollRange();
        int visibleWidth = panel.viewWidth;
        panel.horizontalNeeded = rangeX - visibleWidth > 0 && visibleWidth >= panel.minScrollRange;
        if (!panel.verticalNeeded && !panel.horizontalNeeded) {
            if (panel.state != 0) {
                panel.setState(0);
            }
        } else {
            if (panel.verticalNeeded) {
                // For example, height 1000, range 4000 and offset 1500 give a center of
                // 1000*(1500+500)/4000 = 500 and a thumb height of min(1000, 1000*1000/4000) =
                // 250.
                panel.verticalThumbCenter = (int) ((float) visibleHeight * ((float) offsetY + (float) visibleHeight / 2.0F) / (float) rangeY);
                panel.verticalThumbHeight = Math.min(visibleHeight, visibleHeight * visibleHeight / rangeY);
            }

            if (panel.horizontalNeeded) {
                panel.horizontalThumbCenter = (int) ((float) visibleWidth * ((float) offsetX + (float) visibleWidth / 2.0F) / (float) rangeX);
                panel.horizontalThumbWidth = Math.min(visibleWidth, visibleWidth * visibleWidth / rangeX);
            }

            // The bars are switched to state 1 only from state 0 or 1; other states are left
            // unchanged.
            if (panel.state == 0 || panel.state == 1) {
                panel.setState(1);
            }
        }
    }
}
