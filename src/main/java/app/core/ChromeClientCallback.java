/*
 * Watches page load progress for MainActivity's Discover page.
 */
package app.core;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lantatec.msapk.MainActivity;

/** Hides Discover's spinner once the page has loaded. */
public final class ChromeClientCallback extends WebChromeClient {
    public final MainActivity activity;

    public ChromeClientCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // Progress runs from 0 to 100; AuthModalHolder also hides the spinner when a page
        // finishes, so either signal is enough.
        if (progress >= 100) {
            activity.hideDiscoverSpinner();
        }
    }
}
