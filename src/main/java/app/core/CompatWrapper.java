/*
 * An immutable holder for a platform ContentInfo; toContentInfo gives back the same object, so
 * ContentListenerAdapter can unwrap what it wrapped.
 */
package app.core;

import android.view.ContentInfo;

/**
 * Holds a platform ContentInfo (API 31 and later).
 */
public final class CompatWrapper {
    public final ContentInfo info;

    public CompatWrapper(ContentInfo info) {
        this.info = info;
    }

    public ContentInfo toContentInfo() {
        return info;
    }
}
