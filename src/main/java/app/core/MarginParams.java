/*
 * Margin layout params that carry a gravity and an index for a child view.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class MarginParams extends ViewGroup.MarginLayoutParams {
    public int gravity = 0;
    public int index;

    public MarginParams(int width, int height) {
        super(width, height);
    }

    public MarginParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public MarginParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    /**
     * Only gravity is copied from the source; index keeps its default of 0.
     */
    public MarginParams(MarginParams source) {
        super(source);
        this.gravity = source.gravity;
    }
}
