/*
 * One listener class serves four buttons, picked by kind. Every click first works out which page
 * is on show, and the share and Discover buttons use that page.
 */
package app.core;

import android.content.Context;
import android.view.View;

import com.lantatec.msapk.MainActivity;

/** Kind 0 toolbar share, 1 avatar, 2 Install tab, 3 Discover tab. */
public final class TabClickListener implements View.OnClickListener {
    public static final String SITE = "https://www.apphub.example/";
    public final MainActivity activity;
    public final int kind;

    public TabClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        // The page loaded in Discover, else the site's home
        String shown = activity.discoverWeb.getUrl();
        // Any address that isWebUrl rejects is replaced by SITE before it is used.
        if (!ApkUtils.isWebUrl(shown)) {
            shown = SITE;
        }
        switch (kind) {
            case 0:
                MainActivity.shareText(activity, shown);
                return;
            case 1:
                // Logged out opens the login page and polls until it logs in; logged in opens the user's page
                if (activity.getSharedPreferences("ms_auth", Context.MODE_PRIVATE).getBoolean("logged_in", false)) {
                    activity.showDiscover(SITE + "user/", false);
                } else {
                    // The second argument is true only for the login page, and the user page gets
                    // false.
                    activity.showDiscover(SITE + "yhdl", true);
                }
                return;
            case 2:
                activity.showInstallTab();
                return;
            default:
                // Kind 3, and any kind not listed, reopens Discover at the page already on show.
                activity.showDiscover(shown, false);
        }
    }
}
