/*
 * Static path checks that allow a delete only below one directory.
 */
package app.core;

import java.io.File;
import java.io.IOException;

/** Deletes files only when they really lie inside a given directory. */
public final class CacheFileCleaner {

    /** True when path resolves (symlinks and ".." followed) to a file below dir. */
    public static boolean isInside(File dir, String path) {
        try {
            // The separator is appended so that the directory itself and a sibling sharing its
            // prefix both fail: for dir /c/cache, /c/cache/x passes while /c/cache2/x and /c/cache
            // do not.
            return new File(path).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /** Deletes path when it lies inside dir; a null or empty path does nothing. */
    public static void deleteInDir(File dir, String path) {
        if (path != null && path.length() > 0 && isInside(dir, path)) {
            // delete's result is ignored, so a file that is already gone is not an error.
            new File(path).delete();
        }
    }
}
