/*
 * Holds what is needed to load a named resource file and hands results back asynchronously.
 * postResult wraps a value in a kind 0 BackgroundTask, which the executor runs to call the store's
 * onResult with the same code. The constructor also picks a byte array from ActivityHelper by API
 * level.
 */
package app.core;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class ResourceLoader {
    public final byte[] key;
    public final String name;
    public final Executor executor;
    public final ResultCallback store;
    public final File file;

    public LoaderEntry[] callbacks;
    public byte[] cachedBytes;
    public boolean loading = false;

    public ResourceLoader(final AssetManager assetManager, Executor executor, ResultCallback store, String sampleText, File f) {
        this.executor = executor;
        this.store = store;
        this.name = sampleText;
        this.file = f;
        int sdkVersion = Build.VERSION.SDK_INT;
        byte[] key = null;
        // API 24-25, 26, 27, 28-30 and 31-34 each map to one array; any level outside 24 to 34
        // leaves the key null.
        if (sdkVersion >= 24 && sdkVersion <= 34) {
            switch (sdkVersion) {
                case 24:
                case 25:
                    key = ActivityHelper.sdk24Bytes;
                    break;
                case 26:
                    key = ActivityHelper.sdk26Bytes;
                    break;
                case 27:
                    key = ActivityHelper.sdk27Bytes;
                    break;
                case 28:
                case 29:
                case 30:
                    key = ActivityHelper.sdk28Bytes;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    key = ActivityHelper.sdk31Bytes;
                    break;
                default:
                    break;
            }
        }
        this.key = key;
    }

    /**
     * Callers must handle a null result and close the returned stream. IOExceptions other than
     * FileNotFoundException still propagate.
     */
    public final FileInputStream openStream(final AssetManager assetManager, final String format) throws IOException {
        FileInputStream inputStream;
        try {
            inputStream = assetManager.openFd(format).createInputStream();
        } catch (FileNotFoundException e) {
            // A missing or compressed asset yields no stream
            inputStream = null;
        }
        return inputStream;
    }

    public final void postResult(final int elem1, final Serializable var4) {
        // The result is delivered on whatever thread the executor uses, not on the caller's.
        this.executor.execute(new BackgroundTask(this, elem1, var4));
    }

}
