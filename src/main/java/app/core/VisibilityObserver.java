/*
 * Mirrors the lifecycle into owner.started: true on ON_START and false on ON_STOP, while all other
 * events leave it unchanged.
 */
package app.core;

public final class VisibilityObserver implements LifecycleObserver {
   public final FragmentHost owner;

   public VisibilityObserver(FragmentHost owner) {
      this.owner = owner;
   }

   @Override
   public final void onStateChanged(LifecycleProvider source, LifecycleEvent event) {
      if (event == LifecycleEvent.ON_START) {
         this.owner.started = true;
      } else if (event == LifecycleEvent.ON_STOP) {
         this.owner.started = false;
      }

   }
}
