/*
 * Static forwards to two View methods that exist only from API 29: one reads the platform
 * accessibility delegate set on a view, the other saves the attribute data a styleable was
 * resolved from. Neither keeps any state.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Platform calls for API 29 and later.
 */
public abstract class AccessibilityDelegateApi29 {
    /**
     * Returns null when no delegate has been set on the view.
     */
    public static View.AccessibilityDelegate get(View view) {
        return view.getAccessibilityDelegate();
    }

    public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray array, int defStyleAttr, int defStyleRes) {
        view.saveAttributeDataForStyleable(context, styleable, attrs, array, defStyleAttr, defStyleRes);
    }
}
