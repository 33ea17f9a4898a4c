/*
 * An abstract listener tied to one controller at construction, and subclasses decide what
 * onProgress does with it.
 */
package app.core;

/**
 * Hears the progress of item index for a controller.
 */
public abstract class ProgressListener {
    public final ProgressController controller;

    public ProgressListener(ProgressController controller) {
        this.controller = controller;
    }

    public abstract void onProgress(int index, float progress);
}
