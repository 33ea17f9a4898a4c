/*
 * Sends every link the guide page follows to the system as an ACTION_VIEW intent, instead of
 * loading it inside the WebView.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Links in the guide open outside the app. */
public final class GuideWebViewClient extends WebViewClient {
    // The request overload of WebViewClient hands its URL to this one
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // A URL that no installed app can handle throws ActivityNotFoundException, which is
            // swallowed, so the tap then does nothing.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
        // Returning true keeps the WebView on its current page even when the launch failed.
        return true;
    }
}
