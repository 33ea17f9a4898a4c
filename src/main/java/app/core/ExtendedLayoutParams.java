/*
 * LinearLayout.LayoutParams subtype that adds nothing and forwards each constructor to its
 * superclass.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExtendedLayoutParams extends LinearLayout.LayoutParams {
    public ExtendedLayoutParams(int param, int param1) {
        super(param, param1);
    }

    public ExtendedLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedLayoutParams(ViewGroup.LayoutParams params) {
        super(params);
    }

    public ExtendedLayoutParams(ViewGroup.MarginLayoutParams params) {
        super(params);
    }
}
