/*
 * Exercises .msx packages in XapkActivity from end to end. msx writes a file whose JSON header is
 * followed by the tiny.apk test resource encrypted with AES-GCM under KEY. The activity is opened
 * on that file through the helpers imported from XapkInstallTest. Login and membership come from a
 * session cookie and SiteStub. Decryption runs as a DecryptTask on its own thread, and its outcome
 * is read from the started activity, the toast, the cache directory and whether the activity
 * finishes.
 */
package com.lantatec.msapk;

import static com.lantatec.msapk.XapkInstallTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.core.ApkUtils;
import app.core.DecryptTask;
import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class MsxPackageTest {
    /**
     * A 32-byte AES key, used both to encrypt in msx and, Base64-encoded, for the successful
     * DecryptTask.
     */
    static final byte[] KEY = new byte[32];

    @BeforeClass
    public static void startStub() {
        SiteStub.start();
    }

    @Before
    public void setUp() throws Exception {
        SiteStub.reset();
        // Fills the statically imported app and APK that msx and the assertions use.
        app = RuntimeEnvironment.getApplication();
        try (InputStream in = MsxPackageTest.class.getResourceAsStream("/tiny.apk")) {
            APK = in.readAllBytes();
        }
    }

    /** An .msx as its format says: magic, header length, JSON header, IV, AES-GCM payload. */
    static File msx(String name, String label) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header holds id pk-7, which packRequested looks for, the given label, version 2.0
        // (20) and a Base64 PNG icon.
        byte[] header = ("{\"id\":\"pk-7\",\"label\":\"" + label + "\",\"version_name\":\"2.0\",\"version_code\":\"20\",\"icon\":\""
                + Base64.encodeToString(png(), Base64.NO_WRAP) + "\"}").getBytes("UTF-8");
        byte[] iv = new byte[12];
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // The cipher uses a 128-bit tag and a 12-byte IV; the IV is written in clear after the
        // header so that a reader can set up the same cipher.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, iv));
        out.writeBytes("MSX1");
        out.writeInt(header.length);
        out.write(header);
        out.write(iv);
        // doFinal appends the 16-byte tag, so the payload is the APK's length plus 16 bytes.
        out.write(c.doFinal(APK));
        return file(name, bytes.toByteArray());
    }

    static boolean packRequested() {
        // True once any recorded request to /api/app/pack/ has a body that mentions pk-7.
        for (Map<String, String> r : SiteStub.requests()) {
            if (r.get("path").equals("/api/app/pack/") && r.get("body").contains("pk-7")) return true;
        }
        return false;
    }

    @Test
    public void msxReviewedGatedAndDecryptedBehindTheKey() throws Exception {
        File f = msx("secret.msx", "Secret Game");
        XapkActivity a = open(Uri.fromFile(f));
        assertEquals("Secret Game", text(a, R.id.tv_label));
        assertEquals("2.0 (20)", text(a, R.id.tv_version));
        assertNotNull(((ImageView) a.findViewById(R.id.icon)).getDrawable());
        // Opening the file only reads the header; there is no payload before a key arrives.
        assertNull(a.payload);

        // Logged in but not a member: install shows the membership gate title and sends no pack
        // request, and the scrim closes the gate.
        CookieManager.getInstance().setCookie("https://www.apphub.example/", SiteStub.SESSION_COOKIE + "=t1");
        a.findViewById(R.id.btn_install).performClick();
        assertTrue(Await.until(() -> "会员权限".equals(text(a, R.id.gate_title))));
        assertFalse(packRequested());
        a.findViewById(R.id.xapk_scrim).performClick();

        SiteStub.makeMember("t1");
        a.findViewById(R.id.btn_install).performClick();
        // As a member, the pack request goes out while the gate shows the same title and
        // startPending stays false.
        assertTrue(Await.until(() -> a.gateShown && packRequested()));
        assertEquals("会员权限", text(a, R.id.gate_title));
        assertFalse(a.startPending);
        a.findViewById(R.id.xapk_scrim).performClick();

        // The right key decrypts the payload. The activity then finishes and starts
        // SplitInstallActivity with the APK's package name and secret.apk in the cache, named
        // after the .msx file.
        new Thread(new DecryptTask(a, "pk-7", f, Base64.encodeToString(KEY, Base64.NO_WRAP))).start();
        assertTrue(Await.until(a::isFinishing));
        android.content.Intent split = shadowOf(app).getNextStartedActivity();
        assertEquals(SplitInstallActivity.class.getName(), split.getComponent().getClassName());
        assertEquals("com.example.tiny", split.getStringExtra("packageName"));
        assertEquals(new File(app.getCacheDir(), "secret.apk").getAbsolutePath(), split.getStringArrayListExtra("apks").get(0));
    }

    @Test
    public void wrongKeyShowsMsxBadAndBlankLabelFallsBack() throws Exception {
        // A label of one space counts as blank, so the file name without .msx is shown instead.
        File f = msx("cool-game.msx", " ");
        XapkActivity a = open(Uri.fromFile(f));
        assertEquals("cool-game", text(a, R.id.tv_label));
        byte[] wrong = new byte[32];
        wrong[0] = 1;
        // This key is expected to fail: the msx_bad toast shows, the activity stays with its
        // action row visible, no .part file is left in the cache and nothing is started.
        new Thread(new DecryptTask(a, "pk-7", f, Base64.encodeToString(wrong, Base64.NO_WRAP))).start();
        assertTrue(Await.until(() -> ShadowToast.getLatestToast() != null));
        assertEquals(app.getString(R.string.msx_bad), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_row).getVisibility());
        assertFalse(new File(app.getCacheDir(), "cool-game.part").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unwrapKeyGivesLiveKeyOnly() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        String wrap = Base64.encodeToString(rsa.doFinal("a2V5".getBytes()), Base64.NO_WRAP);
        // The expiry is given in epoch seconds. With now + 60 still ahead, the unwrapped text is
        // returned; with now - 1 already past, an empty string is returned. Base64 that is not an
        // RSA block also gives an empty string.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("a2V5", ApkUtils.unwrapKey(wrap, pair.getPrivate(), now + 60));
        assertEquals("", ApkUtils.unwrapKey(wrap, pair.getPrivate(), now - 1));
        assertEquals("", ApkUtils.unwrapKey("bm90IGEgd3JhcA==", pair.getPrivate(), now + 60));
    }
}
