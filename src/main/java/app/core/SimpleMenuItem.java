/*
 * Builds an ActionMenuItem with the platform home id and the given title, and every other number
 * 0.
 */
package app.core;

import android.content.Context;

import androidx.appcompat.view.menu.ActionMenuItem;

/**
 * A stand-alone "home" menu item with a title.
 */
public final class SimpleMenuItem extends ActionMenuItem {
    public SimpleMenuItem(Context context, CharSequence title) {
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}
