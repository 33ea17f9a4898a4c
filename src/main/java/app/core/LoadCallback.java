/*
 * Ends a font load. A non-null error is passed to target.onLoadFailed; success reports nothing to
 * target.
 */
package app.core;

import java.util.concurrent.ThreadPoolExecutor;

/** Ends a font load: a failure goes to target, and the load's executor is shut down either way. */
public final class LoadCallback {
    public final ApkUtils target;
    public final ThreadPoolExecutor executor;

    public LoadCallback(ApkUtils target, ThreadPoolExecutor executor) {
        this.target = target;
        this.executor = executor;
    }

    public void finish(Throwable error) {
        try {
            if (error != null) target.onLoadFailed(error);
        } finally {
            // This sits in finally so the pool is shut down even if onLoadFailed throws. Shutdown
            // lets queued work finish but accepts no new tasks.
            executor.shutdown();
        }
    }
}
