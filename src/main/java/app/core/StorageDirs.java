/*
 * Static pass-through that returns Context.getExternalMediaDirs directly.
 */
package app.core;

import android.content.Context;

import java.io.File;

public abstract class StorageDirs {
    public static File[] getExternalMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }
}
