/*
 * Checks the app's network calls to SiteStub: what the app sent, and what it did with the answers.
 * It covers the update check on launch, the sign-in status fetch and the package-key request.
 * status runs the status fetch through ApkUtils.runInBackground with a DeferredAction and joins
 * the callback's three flags into one string. gate runs the key request the same way and returns
 * the gate title that XapkActivity shows. Between calls, cookies set on CookieManager and
 * SiteStub.makeMember move the app from logged out to member.
 */
package com.lantatec.msapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.TextView;

import app.core.ActivityHelper;
import app.core.ApkUtils;
import app.core.DeferredAction;
import app.core.KeyCallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.SiteStub;

/** The app's sign-in, update and package-key calls, under the code's own URLs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SiteStandInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStub() {
        SiteStub.start();
    }

    @Before
    public void resetStub() {
        SiteStub.reset();
    }

    @Test
    public void signInMembershipAndUpdateComeFromWhatTheAppSent() {
        Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        // The dialog showing means the update answer has come back. The request's query carries
        // version=1 and the device host, and the dialog title is 1.1.
        assertTrue(Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("version=1&device=" + ActivityHelper.getHost(app), update().get("query"));
        assertEquals("1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The flags follow the cookie and the membership: none set, then logged in, then member.
        // Logging in also stores an avatar URL built from the session value: s1 gives
        // static/avatar/s1.png.
        assertEquals("false false false", status());
        CookieManager.getInstance().setCookie("https://www.apphub.example/yhdl", "ms_session=s1");
        assertEquals("true false false", status());
        assertEquals("https://www.apphub.example/static/avatar/s1.png",
                app.getSharedPreferences("ms_auth", 0).getString("avatar_url", ""));
        SiteStub.makeMember("s1");
        assertEquals("true true false", status());
    }

    @Test
    public void packageKeyIsRefusedWithALoginGateThenAMembershipGate() throws Exception {
        // A small XAPK, with a manifest holding a package name and a name plus a 64-byte base.apk,
        // is enough for XapkActivity to open.
        File xapk = new File(app.getFilesDir(), "demo.xapk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xapk))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{\"package_name\":\"com.example.demo\",\"name\":\"Demo\"}".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("base.apk"));
            zip.write(new byte[64]);
        }
        XapkActivity activity = Robolectric.buildActivity(XapkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(xapk))).setup().get();
        // Without a cookie the login gate title shows; with a cookie and membership the membership
        // gate title shows.
        assertEquals("未登录", gate(activity, xapk));
        CookieManager.getInstance().setCookie("https://www.apphub.example/yhdl", "ms_session=s1");
        SiteStub.makeMember("s1");
        assertEquals("会员权限", gate(activity, xapk));
    }

    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static Map<String, String> update() {
        // Returns the first recorded request to /api/app/update/, or null when none was made.
        return SiteStub.requests().stream().filter(r -> r.get("path").equals("/api/app/update/")).findFirst().orElse(null);
    }

    /** The app's status fetch, as "loggedIn member failed". */
    private String status() {
        // A one-element array lets the callback lambda hand back its result; Await polls it
        // because the callback comes after background work.
        String[] got = {null};
        ApkUtils.runInBackground(new DeferredAction(app, 5,
                (app.core.AuthStatusCallback) (in, member, failed) -> got[0] = in + " " + member + " " + failed));
        assertTrue(Await.until(() -> got[0] != null));
        return got[0];
    }

    private static String gate(XapkActivity activity, File file) {
        TextView title = activity.findViewById(R.id.gate_title);
        // Clearing the title first makes the wait below end on this call's text and not on an
        // earlier one's.
        title.setText("");
        ApkUtils.runInBackground(new DeferredAction("com.example.demo", 6, new KeyCallback(activity, file, "com.example.demo")));
        assertTrue(Await.until(() -> title.length() > 0));
        return title.getText().toString();
    }
}
