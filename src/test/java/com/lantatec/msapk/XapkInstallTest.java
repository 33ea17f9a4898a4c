package com.lantatec.msapk;

import static android.content.pm.PackageInstaller.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = XapkInstallTest.RecordingSession.class)
public class XapkInstallTest {
    static final byte[] OBB = {1, 2, 3};
    static byte[] APK;
    static Application app;

    /** Records the names the app writes into an install session. */
    @Implements(android.content.pm.PackageInstaller.Session.class)
    public static class RecordingSession extends ShadowPackageInstaller.ShadowSession {
        static final List<String> written = new CopyOnWriteArrayList<>();

        @Implementation
        protected OutputStream openWrite(String name, long offset, long length) throws IOException {
            written.add(name);
            return super.openWrite(name, offset, length);
        }
    }

    @BeforeClass
    public static void startStub() {
        SiteStub.start();
    }

    @Before
    public void setUp() throws Exception {
        SiteStub.reset();
        RecordingSession.written.clear();
        app = RuntimeEnvironment.getApplication();
        try (InputStream in = XapkInstallTest.class.getResourceAsStream("/tiny.apk")) {
            APK = in.readAllBytes();
        }
    }

    static File file(String name, byte[] data) throws IOException {
        File f = new File(app.getExternalFilesDir(null), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** A zip of alternating entry names and byte contents. */
    static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static byte[] xapk(String pkg, String... splits) throws IOException {
        StringBuilder m = new StringBuilder("{\"package_name\":\"" + pkg + "\",\"name\":\"Tiny Game\",\"version_name\":\"1.2\","
                + "\"version_code\":\"3\",\"expansions\":[{\"file\":\"Android/obb/" + pkg + "/main.3.obb\"}],\"split_apks\":[");
        for (String s : splits) m.append("{\"file\":\"").append(s).append("\"},");
        m.setLength(m.length() - 1);
        return zip("manifest.json", m.append("]}").toString().getBytes(), splits[0], APK, splits[1], APK,
                "Android/obb/" + pkg + "/main.3.obb", OBB, "icon.png", png());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the review screen for uri and waits until its card is filled. */
    static XapkActivity open(Uri uri) {
        XapkActivity a = Robolectric.buildActivity(XapkActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        assertTrue(Await.until(() -> a.payload != null || a.sourceFile != null || a.isFinishing()));
        return a;
    }

    static void member() {
        CookieManager.getInstance().setCookie("https://www.apphub.example/", SiteStub.SESSION_COOKIE + "=t1");
        SiteStub.makeMember("t1");
    }

    /** Taps Install and waits for the screen to close; gives the install screen's intent, if one started. */
    static Intent install(XapkActivity a) {
        a.findViewById(R.id.btn_install).performClick();
        assertTrue(Await.until(a::isFinishing));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void xapkReviewedAndInstalledAsMember() throws Exception {
        File f = file("game.xapk", xapk("com.example.tiny", "base.apk", "config.arm64_v8a.apk"));
        XapkActivity a = open(Uri.fromFile(f));
        assertEquals("Tiny Game", text(a, R.id.tv_label));
        assertEquals("1.2 (3)", text(a, R.id.tv_version));
        assertEquals(String.format(Locale.US, "%.2f MB", f.length() / 1048576.0), text(a, R.id.tv_size));
        assertNotNull(((ImageView) a.findViewById(R.id.icon)).getDrawable());
        CookieManager.getInstance().setCookie("https://www.apphub.example/", SiteStub.SESSION_COOKIE + "=t1");
        a.findViewById(R.id.btn_install).performClick();
        assertTrue(Await.until(() -> "会员权限".equals(text(a, R.id.gate_title))));
        a.findViewById(R.id.gate_action).performClick();
        assertEquals("https://www.apphub.example/user/vip/", shadowOf(app).getNextStartedActivity().getStringExtra("site_url"));
        a.findViewById(R.id.xapk_scrim).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.view_gate).getVisibility());

        SiteStub.makeMember("t1");
        Intent split = install(a);
        assertEquals(100, ((PercentRing) a.findViewById(R.id.progress_ring)).progress);
        assertArrayEquals(OBB, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.example.tiny/main.3.obb").toPath()));
        assertEquals("com.example.tiny", split.getStringExtra("packageName"));
        assertEquals("Tiny Game", split.getStringExtra("label"));
        assertEquals(2, split.getStringArrayListExtra("apks").size());

        ActivityController<SplitInstallActivity> c = Robolectric.buildActivity(SplitInstallActivity.class, split).setup();
        assertTrue(Await.until(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertEquals(Arrays.asList("base.apk", "config.arm64_v8a.apk"), RecordingSession.written);
        assertTrue(Await.until(() -> split.getStringArrayListExtra("apks").stream().noneMatch(apk -> new File(apk).exists())));
        c.newIntent(status.putExtra(EXTRA_STATUS, STATUS_SUCCESS));
        assertEquals(app.getString(R.string.app_installed), text(c.get(), R.id.install_status_text_view));
        assertEquals("Tiny Game", text(c.get(), R.id.install_label));
    }

    @Test
    public void bundleWithoutManifestAndPlainApkInstallTheirApks() throws Exception {
        member();
        Intent split = install(open(Uri.fromFile(file("bare.apks",
                zip("base.apk", APK, "Android/obb/com.example.tiny/main.obb", OBB, "notes.txt", OBB)))));
        assertEquals("com.example.tiny", split.getStringExtra("packageName"));
        assertEquals("base.apk", new File(split.getStringArrayListExtra("apks").get(0)).getName());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.tiny/main.obb").exists());

        File apk = file("tiny.apk", APK);
        split = install(open(Uri.fromFile(apk)));
        assertEquals(Arrays.asList(apk.getAbsolutePath()), split.getStringArrayListExtra("apks"));
        assertEquals("com.example.tiny", split.getStringExtra("packageName"));
    }

    @Test
    public void manifestFallbacksAndUnsafeEntryNames() throws Exception {
        member();
        // no fields: a label from the file name, every .apk entry but one climbing out
        XapkActivity a = open(Uri.fromFile(file("bare-game.xapk",
                zip("manifest.json", "{}".getBytes(), "a.apk", APK, "../x.apk", APK))));
        assertEquals("bare-game", text(a, R.id.tv_label));
        assertEquals("", text(a, R.id.tv_version));
        assertEquals(1, a.payload.apkEntries.size());
        // a listed "../" entry keeps its last segment, inside the work directory
        Intent split = install(open(Uri.fromFile(file("up.xapk", xapk("com.example.tiny", "../up.apk", "b.apk")))));
        for (String p : split.getStringArrayListExtra("apks")) assertTrue(p.startsWith(app.getCacheDir() + "/xapk-"));
        // an entry named ".." or a package name that could leave Android/obb stops the install
        for (byte[] bad : new byte[][] {xapk("com.example.tiny", "a/..", "b.apk"), xapk("com.example.tiny/../..", "a.apk", "b.apk")}) {
            File f = file("bad.xapk", bad);
            assertNull(install(open(Uri.fromFile(f))));
            assertFalse(new File(app.getCacheDir(), "xapk-" + Math.abs(f.getAbsolutePath().hashCode())).exists());
        }
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/main.3.obb").exists());
    }

    @Test
    public void contentUriCopiedUnderSafeNameAndCancelDeletes() throws Exception {
        byte[] data = xapk("com.example.tiny", "base.apk", "b.apk");
        Uri climbing = Uri.parse("content://files/x%2F..%2Fgame.xapk"), dots = Uri.parse("content://files/%2E%2E");
        shadowOf(app.getContentResolver()).registerInputStream(climbing, new ByteArrayInputStream(data));
        shadowOf(app.getContentResolver()).registerInputStream(dots, new ByteArrayInputStream(data));
        XapkActivity a = open(climbing);
        assertEquals(new File(app.getCacheDir(), "game.xapk").getAbsolutePath(), a.cachedPath);
        assertEquals("Tiny Game", text(a, R.id.tv_label));
        assertEquals(new File(app.getCacheDir(), "opened.xapk").getAbsolutePath(), open(dots).cachedPath);

        a.findViewById(R.id.btn_cancel).performClick();
        assertTrue(Await.until(a::isFinishing));
        assertFalse(new File(a.cachedPath).exists());
        File f = file("keep.xapk", data);
        XapkActivity b = open(Uri.fromFile(f));
        b.findViewById(R.id.btn_cancel).performClick();
        assertTrue(Await.until(b::isFinishing));
        assertFalse(f.exists());
    }

    @Test
    public void sameVersionInstalledOpensIt() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.tiny";
        info.versionCode = 3;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.example.tiny", "Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        XapkActivity a = open(Uri.fromFile(file("game.xapk", xapk("com.example.tiny", "a.apk", "b.apk"))));
        assertEquals("打开", text(a, R.id.btn_install));
        a.findViewById(R.id.btn_install).performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(Await.until(a::isFinishing));
    }

    static SplitInstallActivity status(int status, String message, Intent userAction) {
        Intent i = new Intent(app, SplitInstallActivity.class).putExtra(EXTRA_STATUS, status)
                .putExtra(EXTRA_STATUS_MESSAGE, message).putExtra(Intent.EXTRA_INTENT, userAction);
        return Robolectric.buildActivity(SplitInstallActivity.class, i).setup().get();
    }

    @Test
    public void splitInstallStatusHandling() {
        SplitInstallActivity failed = status(STATUS_FAILURE, "INSTALL_FAILED_INVALID_APK", null);
        assertEquals(app.getString(R.string.install_failed), text(failed, R.id.install_status_text_view));
        assertEquals(View.GONE, failed.findViewById(R.id.open_button).getVisibility());
        assertTrue(status(STATUS_FAILURE_ABORTED, null, null).isFinishing());
        assertTrue(status(STATUS_FAILURE, "User rejected permissions", null).isFinishing());
        assertTrue(status(STATUS_PENDING_USER_ACTION, null, new Intent(app, MainActivity.class)).isFinishing());

        ComponentName confirm = new ComponentName("com.android.packageinstaller", "Confirm");
        Intent ask = new Intent().setComponent(confirm).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SplitInstallActivity pending = status(STATUS_PENDING_USER_ACTION, null, ask);
        ShadowActivity.IntentForResult started = shadowOf(pending).getNextStartedActivityForResult();
        assertEquals(confirm, started.intent.getComponent());
        assertEquals(0, started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertFalse(pending.isFinishing());
        shadowOf(pending).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(pending.isFinishing());
        // a split that cannot be read abandons the session and closes with install_failed
        Intent gone = new Intent(app, SplitInstallActivity.class)
                .putStringArrayListExtra("apks", new ArrayList<>(Arrays.asList(app.getCacheDir() + "/gone.apk")));
        SplitInstallActivity s = Robolectric.buildActivity(SplitInstallActivity.class, gone).setup().get();
        assertTrue(Await.until(s::isFinishing));
        assertEquals(app.getString(R.string.install_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }
}
