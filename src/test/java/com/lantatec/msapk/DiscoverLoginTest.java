/*
 * Drives MainActivity's Discover tab under Robolectric with SiteStub. Each test launches the
 * activity from the package's launcher intent. It then steps the UI by clicks, direct
 * WebViewClient callbacks and main-looper time, and reads back the WebView shadow's last loaded
 * URL, its evaluated script and the started activities. SiteStub is started once per class, then
 * reset with its splash cleared before every test. Login is observed through cookies set on
 * CookieManager, the ms_auth preferences and toasts.
 */
package com.lantatec.msapk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.LoginHolder;
import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class DiscoverLoginTest {
    /**
     * Base URL that every Discover assertion builds on; paths such as yhdl, user/ and vip/ are
     * appended to it.
     */
    private static final String SITE = "https://www.apphub.example/";

    @BeforeClass
    public static void startStub() {
        SiteStub.start();
    }

    @Before
    public void reset() {
        // Runs before every test so each one starts from the same SiteStub state.
        SiteStub.reset();
        SiteStub.clearSplash();
    }

    /**
     * Builds from the real launcher intent so MainActivity gets what a home-screen start gives it;
     * any extras are merged in, and setup() runs the activity through resume.
     */
    private static ActivityController<MainActivity> launch(Intent extra) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lantatec.msapk");
        if (extra != null) intent.putExtras(extra);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Discover counts as shown only when its WebView is visible and the Install page is gone, so a
     * state with both showing fails.
     */
    private static boolean discover(MainActivity a) {
        return a.discoverWeb.getVisibility() == View.VISIBLE
                && a.findViewById(R.id.install_page).getVisibility() == View.GONE;
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, which fires
     * delayed work such as the 1.2 s poll without waiting in real time.
     */
    private static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Discover shows the site; the avatar logs in through the login page and the 1.2 s poll. */
    @Test
    public void discoverAndLogin() {
        MainActivity a = launch(null).get();
        WebView web = a.discoverWeb, avatar = a.findViewById(R.id.toolbar_avatar_web);
        // The status asked at resume has come back (logged out)
        assertTrue(Await.until(() -> a.getSharedPreferences("ms_auth", 0).contains("avatar_url")));
        a.findViewById(R.id.tab_discover).performClick();
        assertTrue(discover(a));
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
        // The label's text colour after the click is checked against one exact ARGB value.
        assertEquals(0xFF1C1C1C, ((TextView) a.findViewById(R.id.tab_discover_label)).getCurrentTextColor());
        View spin = a.findViewById(R.id.discover_spin);
        assertEquals(View.VISIBLE, spin.getVisibility());
        // The page-finished callback is called by hand because nothing really loads; for the plain
        // site URL it must hide the spinner and evaluate no script.
        shadowOf(web).getWebViewClient().onPageFinished(web, SITE);
        assertEquals(View.GONE, spin.getVisibility());
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        a.findViewById(R.id.tab_install).performClick();
        assertFalse(discover(a));

        // Logged out, the avatar switches to Discover and loads yhdl; the script mentioning
        // msAuthModal is evaluated only once that page finishes.
        a.findViewById(R.id.toolbar_avatar).performClick();
        assertTrue(discover(a));
        assertEquals(SITE + "yhdl", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, SITE + "yhdl");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("msAuthModal"));
        // A poll while logged out stays on the login page and asks again
        tick(1200);
        // Waits until discoverLoadStarted is false again before checking that Discover is still
        // shown.
        assertTrue(Await.until(() -> !a.discoverLoadStarted));
        assertTrue(discover(a));
        // The session cookie is set for the login URL. The next 1.2 s tick finds it, shows the
        // toast, leaves Discover and reloads the toolbar avatar with an image path built from the
        // cookie value: u1 gives static/avatar/u1.png.
        CookieManager.getInstance().setCookie(SITE + "yhdl", SiteStub.SESSION_COOKIE + "=u1");
        tick(1200);
        assertTrue(Await.until(() -> "已登录".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(discover(a));
        assertTrue(Await.until(() -> shadowOf(avatar).getLastLoadDataWithBaseURL() != null
                && shadowOf(avatar).getLastLoadDataWithBaseURL().data.contains(SITE + "static/avatar/u1.png")));
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // Logged in, the avatar opens the user's page without the login poll
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP at (5, 5) on the avatar WebView counts as a tap; logged in, it loads SITE +
        // user/ at once and leaves discoverNeedsLogin false.
        avatar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(SITE + "user/", shadowOf(web).getLastLoadedUrl());
        assertFalse(a.discoverNeedsLogin);
    }

    /** Toolbar and page share take web URLs only; non-web links leave the app, web links stay; back without history goes to Install. */
    @Test
    public void shareLinksAndBack() {
        MainActivity a = launch(null).get();
        WebView web = a.discoverWeb;
        // The page-side share bridge that the app registered on the WebView under the name
        // MsPageShare.
        LoginHolder page = (LoginHolder) shadowOf(web).getJavascriptInterface("MsPageShare");
        // Drains the intents queued during launch, so each later getNextStartedActivity sees only
        // what the step just before it started.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        a.findViewById(R.id.toolbar_share).performClick();
        // Toolbar share wraps a send intent in a chooser, and its EXTRA_TEXT is the site URL.
        assertEquals(SITE, shadowOf(a).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT));
        // Text that is not a web URL starts nothing. The next share has spaces around the URL; it
        // is trimmed and sent through a chooser.
        page.share("hello");
        assertNull(shadowOf(a).getNextStartedActivity());
        page.share(" https://www.apphub.example/app/1 ");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SITE + "app/1", sent.getStringExtra(Intent.EXTRA_TEXT));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView keeps loading the site's own link; true for a non-web scheme
        // means the app passed it to an ACTION_VIEW intent with the same URI.
        assertFalse(client.shouldOverrideUrlLoading(web, SITE + "app/2"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business"));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("weixin://dl/business"), out.getData());

        a.findViewById(R.id.tab_discover).performClick();
        // With history, back calls goBack exactly once and Discover stays; without history, back
        // switches to Install instead of finishing the activity.
        shadowOf(web).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(discover(a));
        shadowOf(web).setCanGoBack(false);
        a.onBackPressed();
        assertFalse(discover(a));
        assertFalse(a.isFinishing());
    }

    /** site_url/site_login extras open Discover on that page of the site, and no other; a VIEW URI to the running app opens the review screen. */
    @Test
    public void siteIntents() {
        // With both extras at launch, Discover opens on the vip/ page and discoverNeedsLogin is
        // set.
        Intent extra = new Intent().putExtra("site_url", SITE + "vip/").putExtra("site_login", true);
        ActivityController<MainActivity> c = launch(extra);
        MainActivity a = c.get();
        assertTrue(discover(a));
        assertEquals(SITE + "vip/", shadowOf(a.discoverWeb).getLastLoadedUrl());
        assertTrue(a.discoverNeedsLogin);
        while (shadowOf(a).getNextStartedActivity() != null) { }
        // A VIEW intent for a package file, delivered to the running activity, starts
        // XapkActivity.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.xapk")));
        assertEquals(XapkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tab_install).performClick();
        // Starting from Install, a site_url on another host does not switch to Discover.
        c.newIntent(new Intent().putExtra("site_url", "https://other.example/"));
        assertFalse(discover(a));
    }
}
