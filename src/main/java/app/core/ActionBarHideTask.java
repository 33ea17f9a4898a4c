/*
 * Finishes an action bar hide animation for the shared ActionBarHost, with the cleanup picked by
 * mode. Mode 0 resets translations, hides the container, clears the running animation, delivers
 * any deferred action-mode destroy callback and asks the overlay layout for new insets. Every
 * other mode only clears the running animation and requests a relayout.
 */
package app.core;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.util.WeakHashMap;

public final class ActionBarHideTask extends ActionBarTask {
   public final int mode;
   public final ActionBarHost owner;

   public ActionBarHideTask(ActionBarHost owner, int mode) {
      super(0);
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void onAnimationEnd() {
      ActionBarHost owner = this.owner;
      switch(this.mode) {
      case 0:
         // Content and container translations are reset together, and only when content animations
         // are on and a content view exists.
         if (owner.contentAnimations) {
            View contentView = owner.contentView;
            if (contentView != null) {
               contentView.setTranslationY(0.0F);
               owner.containerView.setTranslationY(0.0F);
            }
         }

         // 8 is View.GONE, so the hidden container stops taking layout space.
         owner.containerView.setVisibility(8);
         owner.containerView.setTransitioning(false);
         owner.currentAnimation = null;
         ActionModeCallback callback = owner.deferredCallback;
         if (callback != null) {
            // The deferred mode and callback are cleared right after delivery, so the destroy
            // callback fires once per deferral.
            callback.onDestroyActionMode(owner.deferredActionMode);
            owner.deferredActionMode = null;
            owner.deferredCallback = null;
         }

         ActionBarOverlayLayout overlayLayout = owner.overlayLayout;
         if (overlayLayout != null) {
            WeakHashMap animators = ViewCompatState.animatorMap;
            ViewInsetsHelper.requestApplyInsets(overlayLayout);
         }
         return;
      default:
         owner.currentAnimation = null;
         owner.containerView.requestLayout();
      }

   }
}
