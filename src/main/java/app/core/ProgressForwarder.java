/*
 * Adapter that passes each onProgress(index, progress) call to ProgressController.notifyProgress,
 * along with the controller it was built with.
 */
package app.core;

public final class ProgressForwarder extends ProgressListener {
   public final ProgressController controller;

   public ProgressForwarder(ProgressController controller) {
      super(controller);
      this.controller = controller;
   }

   @Override
   public final void onProgress(int index, float progress) {
      ProgressController.notifyProgress(this.controller, index, progress);
   }
}
