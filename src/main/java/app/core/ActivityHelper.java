/*
 * Groups static helpers that each stand alone and share no state: file and preference reads, a
 * package-manager search for the emoji font, and a profile asset check that reports through a
 * callback on an executor. The only lasting state is the device id in the ms_device preferences,
 * written on the first call and read back after. Subclasses supply start and stop for an
 * animation, and drawables and colors come straight from the context.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.provider.FontRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;

public abstract class ActivityHelper {

    /** ART profile format version for each SDK range, NUL-terminated ("001" for 24-25 up to "015" for 31+). */
    public static final byte[] sdk24Bytes = {'0', '0', '1', 0};
    public static final byte[] sdk26Bytes = {'0', '0', '5', 0};
    public static final byte[] sdk27Bytes = {'0', '0', '9', 0};
    public static final byte[] sdk28Bytes = {'0', '1', '0', 0};
    public static final byte[] sdk31Bytes = {'0', '1', '5', 0};

    /** Drops every result. */
    public static final ResultCallback silentCallback = (code, data) -> { };

    /** The app's stored locale tags (file app_locales), or "" when none are stored. */
    public static String readLocaleTags(Context context) {
        // readAllBytes throws IOException when the file is missing, which is how no stored tags
        // turns into ""; trim drops surrounding whitespace such as a trailing newline.
        try {
            return new String(Files.readAllBytes(new File(context.getFilesDir(), "app_locales").toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Checks the app's bundled profile (asset dexopt/baseline.prof) through a ResourceLoader; callback
     * gets, through executor, 1 when the asset is there and this SDK has a profile version, 2 when
     * not, 3 when reading fails. force does not change this check.
     */
    public static void execute(Context context, Executor executor, ResultCallback callback, boolean force) {
        ResourceLoader loader = new ResourceLoader(context.getAssets(), executor, callback, "dexopt/baseline.prof", new File(context.getFilesDir(), "baseline.prof"));
        int result;
        // try-with-resources accepts a null resource and simply does not close it; a null stream
        // counts as a missing asset and gives 2.
        try (FileInputStream in = loader.openStream(context.getAssets(), loader.name)) {
            result = in != null && loader.key != null ? 1 : 2;
        } catch (IOException e) {
            // Only a failed open or close lands here; result 3 is then posted like the others.
            result = 3;
        }
        // Exactly one result is posted per call, always with null data.
        loader.postResult(result, null);
    }

    /** The system app that serves the emoji font (a LOAD_EMOJI_FONT provider), or null when there is none. */
    public static EmojiFontSource getFontProvider(Context context) {
        PackageManager pm = context.getPackageManager();
        // Every app that answers the emoji font action is considered, in the order the package
        // manager returns them.
        for (ResolveInfo info : pm.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)) {
            ProviderInfo provider = info.providerInfo;
            // Providers without the system flag are skipped, so only a system app can supply the
            // font.
            if (provider == null || provider.applicationInfo == null || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                // The provider's own signing certificates, which FontsContract checks it against
                ArrayList<byte[]> certs = new ArrayList<>();
                for (Signature signature : pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures) {
                    certs.add(signature.toByteArray());
                }
                // The first system provider found is used; the font query string is fixed.
                return new EmojiFontSource(new EmojiLoader(context, new FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", Collections.singletonList(certs))));
            } catch (PackageManager.NameNotFoundException e) {
                // A provider package that cannot be looked up ends the search with null instead of
                // trying the next provider.
                return null;
            }
        }
        return null;
    }

    /** Throws NullPointerException naming the parameter when value is null. */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            // E.g. checkNotNull(null, "url") throws with a message ending in ": url".
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /**
     * The device id the server binds an account to: made once, then kept in the app's preferences.
     */
    public static String getHost(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ms_device", Context.MODE_PRIVATE);
        // A missing key gives the "" default, so the length test below covers the first launch.
        String id = prefs.getString("id", "");
        if (id == null || id.length() == 0) {
            // A random UUID without its four dashes: 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned and every
            // later call reads the same value.
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    /**
     * Starts and stops the animation a subclass drives.
     */
    public abstract void startAnimation();

    public abstract void stopAnimation();

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
