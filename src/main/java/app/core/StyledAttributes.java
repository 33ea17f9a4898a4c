/*
 * A thin wrapper over TypedArray. obtain reads the attributes through the context, and
 * getColorStateList reads by index. recycle must be called once at the end, and the array must not
 * be read after that.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Wraps the TypedArray of styled attributes.
 */
public final class StyledAttributes {
    public final TypedArray wrapped;

    public StyledAttributes(TypedArray wrapped) {
        this.wrapped = wrapped;
    }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        return new StyledAttributes(context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    public ColorStateList getColorStateList(int index) {
        return wrapped.getColorStateList(index);
    }

    public void recycle() {
        wrapped.recycle();
    }
}
