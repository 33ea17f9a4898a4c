/*
 * Keeps the four result values from construction and passes them unchanged to onUpdateResult when
 * run, so they can be posted as one runnable.
 */
package app.core;

/** Hands the update check's result to its callback on the main thread. */
public final class UpdateResultTask implements Runnable {
    public final RefreshCallback callback;
    public final boolean hasUpdate;
    public final String note;
    public final String version;
    public final String url;

    public UpdateResultTask(RefreshCallback callback, boolean hasUpdate, String note, String version, String url) {
        this.callback = callback;
        this.hasUpdate = hasUpdate;
        this.note = note;
        this.version = version;
        this.url = url;
    }

    public void run() {
        callback.onUpdateResult(hasUpdate, note, version, url);
    }
}
