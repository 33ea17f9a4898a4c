/*
 * Tears the WebView down when the dialog is dismissed, stopping it before destroying it, and the
 * view must not be used afterwards.
 */
package app.core;

import android.content.DialogInterface;
import android.webkit.WebView;

/** Frees the guide dialog's WebView when the dialog goes. */
public final class WebViewDismissListener implements DialogInterface.OnDismissListener {
    public final WebView webView;

    public WebViewDismissListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        webView.stopLoading();
        webView.destroy();
    }
}
