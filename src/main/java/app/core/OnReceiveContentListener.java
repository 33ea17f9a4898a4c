/*
 * Lets a view pass received content to a listener, which returns any part it leaves unconsumed.
 */
package app.core;

import android.view.View;

public interface OnReceiveContentListener {
    /**
     * Returns what the listener did not consume, or null when it consumed everything.
     */
    ContentInfo2 onReceiveContent(View view, ContentInfo2 payload);
}
