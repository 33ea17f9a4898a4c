/*
 * Does blocking file and crypto work that turns one .msx file into a decrypted .apk or .xapk in
 * the cache dir, and reports only through runOnUiThread. It writes to a .part file first and
 * renames it only after the GCM tag checks and the result opens as a zip, so the final name never
 * holds partial data. On success it sets the activity's apkFile and cachedPath before posting the
 * next action; on any failure it removes the .part file and posts the error action instead.
 */
package app.core;

import android.util.Base64;

import com.lantatec.msapk.XapkActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts an .msx payload (format in MsxInfo) with its key into the cache dir, then opens the
 * result as an .apk or .xapk; a wrong key or a damaged file shows msx_bad.
 */
public final class DecryptTask implements Runnable {
    public final XapkActivity activity;
    public final String tag;
    public final File input;
    public final String key;

    /** tag is the package id the key was issued for. */
    public DecryptTask(XapkActivity activity, String tag, File input, String key) {
        this.activity = activity;
        this.tag = tag;
        this.input = input;
        this.key = key;
    }

    @Override
    public void run() {
        File cacheDir = activity.getCacheDir();
        // The match ignores case and applies only at the end: "Game.MSX" gives "Game", so the work
        // file is "Game.part".
        String base = input.getName().replaceFirst("(?i)\\.msx$", "");
        File part = new File(cacheDir, base + ".part");
        File decrypted;
        try {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(input)));
                 OutputStream out = new FileOutputStream(part)) {
                // The clear header is read only to move past it; its content is not used here.
                MsxInfo.readHeader(in, input.length());
                // The 12-byte GCM nonce follows the header; the rest of the file is ciphertext
                // ending in the 128-bit tag.
                byte[] iv = new byte[12];
                in.readFully(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // key is a base64 AES key; a malformed or wrong-length key throws and ends in
                // msx_bad.
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                        new GCMParameterSpec(128, iv));
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    byte[] plain = cipher.update(buffer, 0, read);
                    // update can return null or nothing while GCM holds bytes back, so only real
                    // output is written.
                    if (plain != null) out.write(plain);
                }
                // doFinal checks the GCM tag: a wrong key or a changed byte throws here
                out.write(cipher.doFinal());
            }
            // an .apk holds AndroidManifest.xml at its root; any other zip is a bundle
            boolean apk;
            try (ZipFile zip = new ZipFile(part)) {
                // A result that is not a zip throws here and is handled like a wrong key.
                apk = zip.getEntry("AndroidManifest.xml") != null;
            }
            decrypted = new File(cacheDir, base + (apk ? ".apk" : ".xapk"));
            // A failed rename also counts as failure, so the .part file is removed below.
            if (!part.renameTo(decrypted)) throw new IOException("rename");
        } catch (Exception e) {
            // The partial output is removed on every failure; the input .msx is left as it is.
            part.delete();
            activity.runOnUiThread(new ActivityAction(activity, 5));
            return;
        }
        // Both fields are set here, before the UI action is posted.
        activity.apkFile = decrypted;
        activity.cachedPath = decrypted.getAbsolutePath();
        activity.runOnUiThread(new DeferredAction(activity, 8, decrypted));
    }
}
