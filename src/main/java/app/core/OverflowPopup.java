/*
 * A popup that drops down under whatever view the caller has stored in anchor, so anchor must be
 * set before show is called.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/** The overflow menu's popup, dropped down from anchor. */
public final class OverflowPopup extends PopupWindow {
    public View anchor;

    public OverflowPopup(Context context) {
        super(context);
    }

    /** Shows below anchor, shifted by x and y only when useOffsets; this popup has no title to show. */
    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        // With useOffsets false the offsets become 0 and 0, so show(30, 40, false, true) places
        // the popup flush under the anchor's bottom-left corner.
        showAsDropDown(anchor, useOffsets ? x : 0, useOffsets ? y : 0);
    }
}
