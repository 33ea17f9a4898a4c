/*
 * Is exposed to page JavaScript. Because the WebView calls interface methods on a background
 * thread, share posts a DeferredAction of kind 2 carrying the text to the UI thread.
 */
package app.core;

import android.webkit.JavascriptInterface;

import com.lantatec.msapk.MainActivity;

/** The page's MsPageShare object: share(text) shares a web URL from the main thread. */
public final class LoginHolder {
    public final MainActivity activity;

    public LoginHolder(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void share(String text) {
        activity.runOnUiThread(new DeferredAction(this, 2, text));
    }
}
