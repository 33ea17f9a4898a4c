/*
 * Wraps the View receive-content calls added in API 31, converting between ContentInfo2 and the
 * platform ContentInfo on the way in and out.
 */
package app.core;

import android.view.ContentInfo;
import android.view.View;

import java.util.Objects;

public abstract class ViewContentCompat {
    public static String[] getMimeTypes(View view) {
        return view.getReceiveContentMimeTypes();
    }

    /**
     * Returns null when the view consumed everything, the same wrapper when the view handed back
     * its input object unchanged, and a new wrapper around any other remainder.
     */
    public static ContentInfo2 performReceiveContent(View view, ContentInfo2 contentInfo2) {
        ContentInfo contentInfo = contentInfo2.compat.toContentInfo();
        Objects.requireNonNull(contentInfo);
        ContentInfo performReceiveContent = view.performReceiveContent(contentInfo);
        if (performReceiveContent == null) {
            return null;
        }
        if (performReceiveContent == contentInfo) {
            return contentInfo2;
        }
        return new ContentInfo2(new CompatWrapper(performReceiveContent));
    }

    /**
     * A null tag removes the listener for these MIME types, and a non-null tag is adapted into a
     * platform listener.
     */
    public static void setReceiveContentListener(View view, String[] strArr, ContentListenerTag contentListenerTag) {
        if (contentListenerTag == null) {
            view.setOnReceiveContentListener(strArr, null);
        } else {
            view.setOnReceiveContentListener(strArr, new ContentListenerAdapter(contentListenerTag));
        }
    }
}
