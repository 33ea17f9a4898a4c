/*
 * A holder with public fields and no logic: the code that presents a menu sets and reads these
 * fields directly, and any of them may be null.
 */
package app.core;

import android.view.View;

/** Presents a menu in menuView, with its overflow popup and a posted open that is still pending. */
public final class OverflowPresenter {
    public MenuModel menu;
    public View menuView;
    public OverflowPopup overflowPopup;
    public Runnable pendingOpen;
}
