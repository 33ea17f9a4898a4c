/*
 * Forwards a click to the holder's window callback as a selection of one prebuilt menu item with
 * feature id 0. The item is built once per listener from the holder's view context and title.
 * Clicks are ignored when the callback is null or menuEnabled is false.
 */
package app.core;

import android.view.View;
import android.view.Window;

public final class OverflowMenuClickListener implements View.OnClickListener {
    public final PopupMenuHolder popupHolder;
    public final SimpleMenuItem menuPopup;

    public OverflowMenuClickListener(PopupMenuHolder holder) {
        this.popupHolder = holder;
        this.menuPopup = new SimpleMenuItem(holder.view.getContext(), holder.title);
    }

    @Override
    public final void onClick(View view) {
        PopupMenuHolder holder = this.popupHolder;
        Window.Callback callback = holder.callback;
        if (callback != null && holder.menuEnabled) {
            callback.onMenuItemSelected(0, this.menuPopup);
        }
    }
}
