/*
 * Keeps the context that the emoji font load uses; it stores that context and nothing else.
 */
package app.core;

import android.content.Context;

/** Starts the emoji font load for the app's context. */
public final class EmojiInitializer {
    public final Context context;

    public EmojiInitializer(Context context) {
        this.context = context;
    }
}
