/*
 * notifyProgress is a static shortcut that passes its arguments unchanged to the given
 * controller's onProgress.
 */
package app.core;

/**
 * Takes the progress (0..1) of item index.
 */
public abstract class ProgressController {
    public abstract void onProgress(int index, float progress);

    public static void notifyProgress(ProgressController controller, int index, float progress) {
        controller.onProgress(index, progress);
    }
}
