/*
 * Tests the Install tab's package list. Files are written under the external storage directory,
 * MainActivity is launched, and the list is read back by laying out appList and collecting each
 * row's label and version text. Listing needs storage permission, granted either through the
 * notice's allow button and onRequestPermissionsResult or up front through the shadow application.
 * Versions fill in after the rows, so tests wait until no row shows the single-space placeholder.
 * The fixture writers build APK copies, a zipped XAPK with a manifest and splits, and .msx files
 * with magic, length and a JSON header.
 */
package com.lantatec.msapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.AppListAdapter;
import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class InstallTabTest {
    /**
     * The permissions granted up front by the test that skips the notice.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final File root = Environment.getExternalStorageDirectory();

    @BeforeClass
    public static void startStub() {
        SiteStub.start();
    }

    @Test
    public void listsSearchesRefreshesAndOpensPackages() throws Exception {
        // The fixtures are an .apk in Download, an upper-case .XAPK at the root and an .msx two
        // folders down, plus two files the list must skip: a .txt and a name where .apk is not the
        // last extension.
        root.mkdirs();
        copyTinyApk(new File(root, "Download/Tiny.apk"));
        File xapk = new File(root, "Game.XAPK");
        writeXapk(xapk);
        writeMsx(new File(root, "Download/deep/Secret.msx"), "{\"id\":\"p1\",\"version_name\":\"7.1\",\"version_code\":\"71\",\"icon\":\"" + Base64.encodeToString(png(), Base64.NO_WRAP) + "\"}");
        Files.write(new File(root, "Download/notes.txt").toPath(), new byte[]{1});
        Files.write(new File(root, "tiny.apk.bak").toPath(), new byte[]{1});

        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.storage_notice).getVisibility());
        // Before permission is given, the notice shows and 300 ms of background work still lists
        // nothing.
        Await.idleFor(300);
        assertTrue(rows(activity).isEmpty());

        ShadowActivity shadow = shadowOf(activity);
        // Clears the shadow's record so the request read next comes from the allow click and not
        // from launch.
        ReflectionHelpers.setField(shadow, "lastRequestedPermission", null);
        activity.findViewById(R.id.storage_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull(request);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so the app sees every
        // permission granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Waits for three rows and for every version to replace the placeholder. Labels are file
        // names without their extension; versions come from the APK, the XAPK manifest and the
        // .msx header.
        assertTrue(Await.until(() -> rows(activity).size() == 3 && !rows(activity).containsValue(" ")));
        TreeMap<String, String> expected = new TreeMap<>();
        expected.put("Tiny", "版本 3.0 (3)");
        expected.put("Game", "版本 2.5 (25)");
        expected.put("Secret", "版本 7.1 (71)");
        assertEquals(expected, rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.storage_notice).getVisibility());
        assertFalse(activity.installRefresh.isRefreshing());

        // Search matches a trimmed, case-insensitive part of the label: " gAM" finds only Game. A
        // term that matches nothing empties the list, and the empty term shows everything again.
        activity.searchField.setText(" gAM");
        assertEquals("[Game]", rows(activity).keySet().toString());
        activity.searchField.setText("nothing-like-it");
        assertTrue(rows(activity).isEmpty());
        activity.searchField.setText("");

        copyTinyApk(new File(root, "Fresh.apk"));
        // The pull-to-refresh listener is read by reflection from the layout's mListener field and
        // called as a pull would call it.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.installRefresh, "mListener");
        pull.onRefresh();
        // The rescan picks up Fresh.apk, written after launch, giving four rows.
        assertTrue(Await.until(() -> rows(activity).containsKey("Fresh")));
        assertEquals(4, rows(activity).size());

        while (shadow.getNextStartedActivity() != null) ;
        row(activity, "Game").performClick();
        Intent started = shadow.getNextStartedActivity();
        // The XAPK row opens XapkActivity with the file's absolute path in app_path.
        assertEquals(XapkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(xapk.getAbsolutePath(), started.getStringExtra("app_path"));
    }

    @Test
    public void unreadablePackagesStillListWithoutVersion() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        root.mkdirs();
        // A file that is not a zip and an .msx whose header is not JSON are still listed by file
        // name. Waiting for versions.size() == 2 makes sure both version reads have ended before
        // the placeholder is checked.
        Files.write(new File(root, "Broken.xapk").toPath(), "not a zip".getBytes());
        writeMsx(new File(root, "Bad.msx"), "{not json");
        MainActivity activity = launch();
        assertTrue(Await.until(() -> rows(activity).size() == 2 && activity.appAdapter.versions.size() == 2));
        assertEquals(" ", rows(activity).get("Broken"));
        assertEquals(" ", rows(activity).get("Bad"));
    }

    @Test
    public void labelsAndVersionsFromNames() {
        // labelFromFileName drops only the last extension, keeps a name that is all extension such
        // as .msx, and leaves a dotless name as it is. formatVersion gives the name then the code
        // in brackets, and drops the brackets for an empty code. A null name leaves a leading
        // space, and both null give an empty string.
        assertEquals("My.Game", AppListAdapter.labelFromFileName("My.Game.apks"));
        assertEquals(".msx", AppListAdapter.labelFromFileName(".msx"));
        assertEquals("noext", AppListAdapter.labelFromFileName("noext"));
        assertEquals("1.2 (12)", AppListAdapter.formatVersion("1.2", "12"));
        assertEquals("1.2", AppListAdapter.formatVersion("1.2", ""));
        assertEquals(" (12)", AppListAdapter.formatVersion(null, "12"));
        assertEquals("", AppListAdapter.formatVersion(null, null));
    }

    /**
     * Launches from this app's own launcher intent and runs setup() through resume.
     */
    private static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** Lays the list out and gives each shown row's label with its version text. */
    private static TreeMap<String, String> rows(MainActivity activity) {
        // A TreeMap keyed by label keeps the rows sorted for comparison; a second row with the
        // same label would replace the first.
        TreeMap<String, String> rows = new TreeMap<>();
        // Measuring and laying out at 1080 by 4000 px makes the list create its row views; only
        // rows that fit become children.
        activity.appList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        activity.appList.layout(0, 0, 1080, 4000);
        for (int i = 0; i < activity.appList.getChildCount(); i++) {
            View row = activity.appList.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.app_label)).getText().toString(), ((TextView) row.findViewById(R.id.app_version)).getText().toString());
        }
        return rows;
    }

    private static View row(MainActivity activity, String label) {
        rows(activity);
        for (int i = 0; i < activity.appList.getChildCount(); i++) {
            View row = activity.appList.getChildAt(i);
            if (label.contentEquals(((TextView) row.findViewById(R.id.app_label)).getText())) return row;
        }
        // When no shown row has that label, the test fails with the label as the message.
        throw new AssertionError(label);
    }

    private static void copyTinyApk(File target) throws Exception {
        target.getParentFile().mkdirs();
        // Every APK fixture is a copy of the tiny.apk test resource, which is why Tiny shows 3.0
        // (3).
        try (InputStream in = InstallTabTest.class.getResourceAsStream("/tiny.apk")) {
            Files.write(target.toPath(), in.readAllBytes());
        }
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 ARGB bitmap compressed to PNG, used as a small valid icon.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void writeXapk(File file) throws Exception {
        // The manifest gives the name Game and version 2.5 (25) and lists a base split and one ABI
        // config split; the split bodies are one byte each.
        JSONObject manifest = new JSONObject().put("package_name", "com.example.game").put("name", "Game")
                .put("version_name", "2.5").put("version_code", 25)
                .put("split_apks", new JSONArray().put(new JSONObject().put("file", "base.apk").put("id", "base"))
                        .put(new JSONObject().put("file", "config.arm64_v8a.apk").put("id", "config.arm64_v8a")));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            String[] names = {"manifest.json", "base.apk", "config.arm64_v8a.apk", "icon.png"};
            byte[][] bodies = {manifest.toString().getBytes(StandardCharsets.UTF_8), {1}, {2}, png()};
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(bodies[i]);
                zip.closeEntry();
            }
        }
    }

    /** An .msx as MsxInfo describes it: magic, header length, JSON header, IV, then a payload no test decrypts. */
    private static void writeMsx(File file, String header) throws Exception {
        file.getParentFile().mkdirs();
        byte[] json = header.getBytes(StandardCharsets.UTF_8);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // Writes magic MSX1, then the header length as a 4-byte big-endian int, then the JSON,
            // then 12 IV bytes and 32 payload bytes that listing never decrypts.
            out.writeBytes("MSX1");
            out.writeInt(json.length);
            out.write(json);
            out.write(new byte[12 + 32]);
        }
    }
}
