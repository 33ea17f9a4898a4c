/*
 * Static utilities used around the app: a shared daemon thread pool, HTTP fetching with retries,
 * reading .msx headers and unwrapping their keys, URL checks and bitmap rounding. fetch blocks
 * while it connects and reads; reportEvent runs it on the BACKGROUND pool through runInBackground.
 * Most helpers turn errors into empty values instead of throwing; fetch throws the last failure
 * once all its attempts have failed.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class ApkUtils {
    /** A set of int arrays; arrays keep identity equality, so each array is its own member. */
    public static Set<int[]> newIntArraySet() {
        return new HashSet<>();
    }

    /** The emoji font could not be loaded: logged, and text keeps the system emoji. */
    public void onLoadFailed(Throwable error) {
        Log.w("EmojiCompat", "emoji font load failed", error);
    }

    /**
     * A cached pool: threads are made on demand and reused, and as daemon threads they do not keep
     * the JVM from exiting.
     */
    public static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ms-background");
        thread.setDaemon(true);
        return thread;
    });

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    /** The clear header of an .msx file (format in MsxInfo); never throws: unreadable gives empty values. */
    public static MsxInfo readMsx(File file) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // The header is read from the stream with the file length as a bound and parsed as
            // UTF-8 JSON.
            JSONObject header = new JSONObject(new String(MsxInfo.readHeader(in, file.length()), StandardCharsets.UTF_8));
            // A missing key gives ""; an absent icon decodes to an empty byte array, and bad
            // base64 throws and lands in the catch below.
            return new MsxInfo(header.optString("id", ""), header.optString("label", ""),
                    header.optString("version_name", ""), header.optString("version_code", ""),
                    Base64.decode(header.optString("icon", ""), Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, whether I/O, JSON or base64, gives the same all-empty MsxInfo.
            return new MsxInfo("", "", "", "", new byte[0]);
        }
    }

    /** The package key the server wrapped (RSA/PKCS1, base64) for key; "" once exp (epoch seconds) has passed or when it does not decrypt. */
    public static String unwrapKey(String wrap, PrivateKey key, long exp) {
        // exp is in seconds and the clock in milliseconds: exp 100 is compared as 100000 ms, and
        // an exp of 0 always yields "".
        if (exp * 1000L <= System.currentTimeMillis()) return "";
        try {
            // PKCS#1 v1.5 padding; the decrypted bytes are read as UTF-8 text.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(wrap, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * GETs url with the given cookie, trying retries more times on failure; any status but 2xx
     * is an error.
     */
    public static ByteArrayOutputStream fetch(String url, String cookie, int timeoutMs, int retries) throws IOException {
        IOException last = null;
        // retries 0 makes one attempt; retries 2 makes three.
        for (int attempt = 0; attempt <= retries; attempt++) {
            // Each attempt opens a new connection, which the finally block disconnects whatever
            // the outcome.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                connection.setRequestProperty("Accept", "application/json");
                // A null or empty cookie sends no Cookie header.
                if (cookie != null && cookie.length() > 0) {
                    connection.setRequestProperty("Cookie", cookie);
                }
                // getResponseCode sends the request; a connect or read timeout throws IOException
                // and is retried the same way as a bad status.
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    // E.g. a 404 becomes IOException("HTTP 404") and leads to another attempt if
                    // any remain.
                    throw new IOException("HTTP " + code);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Reads to the end of the stream 8 KB at a time, holding the whole body in
                    // memory.
                    while ((read = in.read(buffer)) >= 0) {
                        body.write(buffer, 0, read);
                    }
                }
                return body;
            } catch (IOException e) {
                last = e;
            } finally {
                connection.disconnect();
            }
        }
        // Reached only after every attempt has failed; the last attempt's exception is the one
        // thrown.
        throw last;
    }

    public static boolean isWebUrl(String url) {
        if (url == null) return false;
        String lower = url.trim().toLowerCase(java.util.Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** Tells the app's server that the splash was shown or skipped; failures are ignored. */
    public static void reportEvent(String event) {
        runInBackground(() -> {
            try {
                // The event name is URL-encoded; the request is sent with no cookie, a 12 s
                // timeout and no retry.
                fetch("https://www.appstore.example/api/app/event/?name=" + URLEncoder.encode(event, "UTF-8"), null, 12000, 0);
            } catch (IOException ignored) {
            }
        });
    }

    /** Keeps a view of the given size inside its parent, margin from each edge where it fits. */
    public static int clampToParent(int parentSize, int size, int position, int margin) {
        // E.g. parent 1000, size 200, margin 16: position 900 gives min(900, 784) = 784, and
        // position 0 gives 16. A view too big to fit, such as size 1000, gets an upper bound of
        // -16, so the margin 16 wins.
        return Math.max(margin, Math.min(position, parentSize - size - margin));
    }

    /** Scales the bitmap to a square of side px with rounded corners; null without a bitmap or size. */
    public static Bitmap roundCorners(Bitmap source, int side, float radius) {
        if (source == null || side <= 0) return null;
        // The source is scaled to the square first, so a non-square source is stretched, not
        // cropped.
        Bitmap scaled = Bitmap.createScaledBitmap(source, side, side, true);
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the scaled pixels; CLAMP only matters beyond their edges, which the
        // drawn rect never reaches.
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Only the rounded rect is drawn, so the corners stay transparent in the ARGB_8888 output.
        new Canvas(out).drawRoundRect(new RectF(0, 0, side, side), radius, radius, paint);
        return out;
    }

    /** A list icon: size px square, its corner radius scale times the size. */
    public static Bitmap scaleIcon(Bitmap source, int size, float scale) {
        // E.g. size 132 and scale 0.2 give a corner radius of 26.4 px.
        return roundCorners(source, size, size * scale);
    }
}
