/*
 * Bundles the three values a key request needs to finish its work. All fields are final and are
 * set once in the constructor.
 */
package app.core;

import com.lantatec.msapk.XapkActivity;

import java.io.File;

/** Carries an .msx key request's screen, the .msx file and its package hint to MultiStepTask kind 1. */
public final class KeyCallback {
    public final XapkActivity activity;
    public final File cacheFile;
    public final String packageHint;

    public KeyCallback(XapkActivity activity, File cacheFile, String packageHint) {
        this.activity = activity;
        this.cacheFile = cacheFile;
        this.packageHint = packageHint;
    }
}
