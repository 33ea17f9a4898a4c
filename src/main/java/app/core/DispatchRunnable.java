/*
 * Runnable that calls back into a DelayedActions target, chosen by mode: 0 runs
 * updateState(false), and any other value runs flush.
 */
package app.core;

public final class DispatchRunnable implements Runnable {
   public final int mode;
   public final DelayedActions target;

   public DispatchRunnable(DelayedActions target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            this.target.updateState(false);
            return;
         default:
            this.target.flush();
      }
   }
}
