/*
 * A single static pass-through to the platform's async Handler factory; it holds no state.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

public final class AsyncHandlers {
    /** A handler on looper whose messages skip sync barriers (API 28+). */
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
