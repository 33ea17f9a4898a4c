/*
 * Copies one layer's gravity, size and insets from one LayerDrawable to another at the same index,
 * so both drawables need a layer at that index.
 */
package app.core;

import android.graphics.drawable.LayerDrawable;

public abstract class LayerDrawableUtils {
   public static void copyLayerProperties(LayerDrawable src, LayerDrawable dst, int index) {
      int gravity = src.getLayerGravity(index);
      dst.setLayerGravity(index, gravity);

      int width = src.getLayerWidth(index);
      dst.setLayerWidth(index, width);

      int height = src.getLayerHeight(index);
      dst.setLayerHeight(index, height);

      int insetLeft = src.getLayerInsetLeft(index);
      dst.setLayerInsetLeft(index, insetLeft);

      int insetRight = src.getLayerInsetRight(index);
      dst.setLayerInsetRight(index, insetRight);

      int insetTop = src.getLayerInsetTop(index);
      dst.setLayerInsetTop(index, insetTop);

      int insetBottom = src.getLayerInsetBottom(index);
      dst.setLayerInsetBottom(index, insetBottom);

      // Relative start and end insets are stored apart from left and right, so both pairs are
      // copied to carry the layer's full inset setup.
      int insetStart = src.getLayerInsetStart(index);
      dst.setLayerInsetStart(index, insetStart);

      int insetEnd = src.getLayerInsetEnd(index);
      dst.setLayerInsetEnd(index, insetEnd);
   }
}
