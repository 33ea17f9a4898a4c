/*
 * Loads the emoji font through FontsContract. load reads the executor under the lock, then on that
 * executor fetches the font family, builds the typeface and reports to the LoadCallback. executor
 * must be set before load is called. typeface is written before finish(null), so code reacting to
 * the callback can read it.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;

/** Fetches the emoji font from its provider on executor (set under lock) and keeps the typeface. */
public final class EmojiLoader implements FontLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public Executor executor;
    /**
     * volatile because the field is written on the executor's thread and read from others.
     */
    public volatile Typeface typeface;

    public EmojiLoader(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void load(LoadCallback callback) {
        Executor runOn;
        synchronized (lock) {
            runOn = executor;
        }
        runOn.execute(() -> {
            try {
                FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
                // A status other than STATUS_OK, or an empty font list, is turned into an
                // exception so that both reach finish(error) through the same catch.
                if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK || result.getFonts().length == 0) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                typeface = FontsContract.buildTypeface(context, null, result.getFonts());
                callback.finish(null);
            } catch (Throwable error) {
                callback.finish(error);
            }
        });
    }
}
