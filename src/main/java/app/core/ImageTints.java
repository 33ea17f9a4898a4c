/*
 * Forwards image tint list and mode reads and writes straight to ImageView's own methods, with no
 * version check. It therefore relies on API 21 or later, where those methods exist.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * An ImageView's image tint, read and set through the platform.
 */
public abstract class ImageTints {
    public static ColorStateList getSupportImageTintList(ImageView view) {
        return view.getImageTintList();
    }

    public static PorterDuff.Mode getSupportImageTintMode(ImageView view) {
        return view.getImageTintMode();
    }

    public static void setSupportImageTintList(ImageView view, ColorStateList tint) {
        view.setImageTintList(tint);
    }

    public static void setSupportImageTintMode(ImageView view, PorterDuff.Mode mode) {
        view.setImageTintMode(mode);
    }
}
