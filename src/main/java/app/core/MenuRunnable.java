/*
 * Runnable that does one of two jobs for a DecorWindowDelegate, picked by mode. Mode 0 turns the
 * delegate's pendingFeatures bits into invalidatePanel calls and then clears the pending flag and
 * mask. Any other mode shows the delegate's popup window over its decor view and reveals that
 * view, fading it in when animatePopup is set and the anchor view has been laid out.
 */
package app.core;

import android.view.View;

public final class MenuRunnable implements Runnable {
   public final int mode;
   public final DecorWindowDelegate delegate;

   public MenuRunnable(DecorWindowDelegate delegate, int mode) {
      this.mode = mode;
      this.delegate = delegate;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            // Bit 1 maps to panel 0 and bit 4096 maps to panel 108, so a mask of 4097 invalidates
            // both panels.
            if ((this.delegate.pendingFeatures & 1) != 0) {
               this.delegate.invalidatePanel(0);
            }

            if ((this.delegate.pendingFeatures & 4096) != 0) {
               this.delegate.invalidatePanel(108);
            }

            this.delegate.invalidatePending = false;
            this.delegate.pendingFeatures = 0;
            break;
         default:
            this.delegate.popupWindow.showAtLocation(this.delegate.decorView, 55, 0, 0);
            ViewAnimatorCompat animator = this.delegate.animator;
            // Any animation still running is cancelled first, so it cannot compete with the new
            // alpha change.
            if (animator != null) {
               animator.cancel();
            }

            View anchor;
            boolean animate;
            if (this.delegate.animatePopup && (anchor = this.delegate.anchorView) != null && anchor.isLaidOut()) {
               animate = true;
            } else {
               animate = false;
            }

            if (animate) {
               this.delegate.decorView.setAlpha(0.0F);
               animator = ViewCompat.animatorFor(this.delegate.decorView);
               animator.setAlpha(1.0F);
               this.delegate.animator = animator;
               animator.setListener(new AnimationEndListener(0, this));
            } else {
               this.delegate.decorView.setAlpha(1.0F);
               this.delegate.decorView.setVisibility(0);
            }
      }

   }
}
