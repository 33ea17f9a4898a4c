/*
 * Wraps each platform payload, passes it to the app listener, and turns what the listener returns
 * back into a platform object.
 */
package app.core;

import android.view.ContentInfo;
import android.view.View;

/**
 * Lets a ContentListenerTag serve as the platform's content listener (API 31 and later).
 */
public final class ContentListenerAdapter implements android.view.OnReceiveContentListener {
    public final ContentListenerTag listener;

    public ContentListenerAdapter(ContentListenerTag listener) {
        this.listener = listener;
    }

    /**
     * Null when all was consumed; the same platform object when the listener gave back the same
     * wrapper.
     */
    @Override
    public ContentInfo onReceiveContent(View view, ContentInfo payload) {
        ContentInfo2 wrapped = new ContentInfo2(new CompatWrapper(payload));
        ContentInfo2 remaining = listener.onReceiveContent(view, wrapped);
        if (remaining == null) {
            return null;
        }
        // This is an identity check: when the listener returns the very wrapper it was given, the
        // original payload goes back untouched; any other wrapper is unwrapped to the platform
        // object it holds.
        return remaining == wrapped ? payload : remaining.compat.toContentInfo();
    }
}
