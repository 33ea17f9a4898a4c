/*
 * Forwards start and stop to one Animatable, chosen by mode. Mode 0 calls it directly, while every
 * other mode casts it to AnimatedVectorHelper first, so those modes need an instance of that type
 * or the cast throws ClassCastException.
 */
package app.core;

import android.graphics.drawable.Animatable;

public final class AnimatableController extends ActivityHelper {
   public final int mode;
   public final Animatable animatable;

   public AnimatableController(Animatable animatable, int mode) {
      this.mode = mode;
      this.animatable = animatable;
   }

   @Override
   public final void startAnimation() {
      switch(this.mode) {
      case 0:
         this.animatable.start();
         return;
      default:
         ((AnimatedVectorHelper)this.animatable).start();
      }
   }

   @Override
   public final void stopAnimation() {
      switch(this.mode) {
      case 0:
         this.animatable.stop();
         return;
      default:
         ((AnimatedVectorHelper)this.animatable).stop();
      }
   }
}
