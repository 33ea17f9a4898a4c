/*
 * Connects Discover's WebView to MainActivity: every URL decision goes to handleExternalUrl, and
 * each finished page hides the spinner before the deferred script runs.
 */
package app.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantatec.msapk.MainActivity;

/** Discover's WebViewClient: non-web links leave the app; each loaded page runs the login-modal script. */
public final class AuthModalHolder extends WebViewClient {
    public final MainActivity activity;

    public AuthModalHolder(MainActivity activity) {
        this.activity = activity;
    }

    // The request overload of WebViewClient hands its URL to this one
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from loading the URL itself; false lets it load in
        // place.
        return MainActivity.handleExternalUrl(activity, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.hideDiscoverSpinner();
        new DeferredAction(this, 1, view).run();
    }
}
