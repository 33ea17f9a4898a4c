/*
 * Reacts to a login-status result for MainActivity, with kind choosing the behavior. Kind 0
 * handles a pending login wait: it re-posts the loginRetry runnable until the status says logged
 * in. It then clears the wait flags, shows the install tab and schedules a background
 * DeferredAction carrying a new kind-2 listener. Every other kind saves the status in the ms_auth
 * preferences and updates the toolbar avatar, showing either a guest icon or a small WebView page
 * that draws the avatar as a circle.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantatec.msapk.MainActivity;
import com.lantatec.msapk.R;

public final class AuthStateListener implements AuthStatusCallback {

	public final int kind;

	public final MainActivity activity;

	public AuthStateListener(MainActivity activity , int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void onAuthStatus(boolean loggedIn, boolean current, boolean fetched) {
		MainActivity activity = this.activity;
		switch (kind){
			case 0: {
				// Cleared before any check, so the flag drops even when no wait is pending or the
				// activity is finishing.
				activity.discoverLoadStarted = false;
				if (activity.loginDelayPending && !activity.isFinishing()) {
					if (!loggedIn) {
						// Not logged in yet, so check again after 1200 ms while loginDelayPending
						// stays set.
						activity.discoverWeb.postDelayed(activity.loginRetry, 1200);
						return;
					}
					activity.loginDelayPending = false;
					activity.discoverNeedsLogin = false;
					activity.discoverWeb.removeCallbacks(activity.loginRetry);
					activity.showInstallTab();
					Toast.makeText(activity, "已登录", Toast.LENGTH_SHORT).show();
					AuthStateListener retry = new AuthStateListener(activity, 2);
					ActivityHelper.getHost(activity);
					ApkUtils.runInBackground(new DeferredAction(activity, 5, retry));
				}
				return;
			}
			default:
				// A result with fetched set skips the whole update, and a finishing activity is
				// left alone so its views are not touched.
				if (!activity.isFinishing() && !fetched) {
					String str = "";
					SharedPreferences sharedPreferences = activity.getSharedPreferences("ms_auth", 0);
					// apply writes asynchronously, so the stored flag can briefly lag behind what
					// the toolbar shows.
					sharedPreferences.edit().putBoolean("logged_in", loggedIn).apply();
					ImageView imageView = (ImageView) activity.findViewById(R.id.toolbar_avatar_icon);
					WebView webView = (WebView) activity.findViewById(R.id.toolbar_avatar_web);
					// Removes any tint left on the icon so the guest drawable shows in its own
					// colors.
					imageView.clearColorFilter();
					if (loggedIn) {
						str = sharedPreferences.getString("avatar_url", "");
					}
					// A logged-out user or missing avatar shows the guest icon and clears
					// avatarUrl, so the next real URL reloads.
					if (str == null || str.length() == 0) {
						activity.avatarUrl = "";
						webView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.ic_avatar_guest);
						return;
					}
					// Reloads only when the URL changed or the WebView is hidden; the same URL
					// with the WebView already showing returns without work.
					if (!str.equals(activity.avatarUrl) || webView.getVisibility() != View.VISIBLE) {
						activity.avatarUrl = str;
						// The URL goes inside a single-quoted src attribute, so a quote would end
						// it early; for example a'b.png becomes a%27b.png.
						String str2 = str.replace("'", "%27");
						StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'/><");
						html.append("style>html,body{margin:0;padding:0;background:transparent;overflow:hidden;}img{width:36px;height:36px;border-radius:50%;display:block;object-fit:cover;}</style></head><body><img src='");
						html.append(str2).append("'/></body></html>");
						imageView.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
						// The base URL gives the generated page a web origin rather than a bare
						// data page, and the markup is passed as UTF-8 text.
						webView.loadDataWithBaseURL("https://www.appsite.example/", html.toString(), "text/html", "UTF-8", null);
						return;
					}
					return;
				}
				return;
		}


	}
}
