/*
 * Fetches JSON from the server on a background thread and passes the result to MainActivity on its
 * UI thread. The guide branch stores the reply in preferences and also updates the running
 * activity's guide fields. The splash branch downloads the image the reply names, decodes it, and
 * either starts the splash or parks the bitmap, seconds and label in the activity for later. Every
 * fetch, parse and decode step sits inside one try block, so the first exception stops the task
 * partway with nothing published.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lantatec.msapk.MainActivity;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs in the background. Kind 0 fetches the guide into ms_guide and refreshes the guide button,
 * kind 1 fetches the splash and starts it (or leaves it for onResume). Any failure does nothing.
 */
public final class DelayedTask implements Runnable {
    public static final String SERVER = "https://www.appstore.example/";
    public final AuthStateListener holder;
    public final int kind;

    public DelayedTask(AuthStateListener holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = holder.activity;
        try {
            // Any kind other than 0 takes the splash path, not only kind 1.
            switch (kind) {
                case 0: {
                    JSONObject guide = new JSONObject(ApkUtils.fetch(SERVER + "api/app/guide/", null, 12000, 0).toString(StandardCharsets.UTF_8.name()));
                    // Missing keys fall back to show=false and empty strings, so a sparse reply
                    // hides the guide instead of failing.
                    boolean show = guide.optBoolean("show", false);
                    String title = guide.optString("title", "");
                    String text = guide.optString("text", "");
                    // apply() writes asynchronously and does not block this thread. The same three
                    // values are then put on screen by the lambda below.
                    activity.getSharedPreferences("ms_guide", Context.MODE_PRIVATE).edit().putBoolean("show", show).putString("title", title).putString("text", text).apply();
                    // Activity fields and views are changed only on the UI thread, hence the hop.
                    activity.runOnUiThread(() -> {
                        // Hiding the guide is expressed as an empty guideText. For example,
                        // show=false with text "abc" still sets guideText to "".
                        activity.guideText = show ? text : "";
                        // An empty title keeps whatever guideTitle already held.
                        if (title.length() > 0) {
                            activity.guideTitle = title;
                        }
                        activity.updateGuideBall();
                    });
                    return;
                }
                default: {
                    JSONObject splash = new JSONObject(ApkUtils.fetch(SERVER + "api/app/splash/", null, 12000, 0).toString(StandardCharsets.UTF_8.name()));
                    String image = splash.optString("image", "");
                    // No image name means there is no splash, so nothing is stored or started.
                    if (image.length() == 0) {
                        return;
                    }
                    // A relative image path is read from the same server
                    byte[] bytes = ApkUtils.fetch(new URL(new URL(SERVER), image).toString(), null, 12000, 0).toByteArray();
                    // decodeByteArray returns null for bytes that are not an image, which ends the
                    // task without any change.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        return;
                    }
                    // seconds defaults to 0 and label to an empty string when absent.
                    int seconds = splash.optInt("seconds", 0);
                    String label = splash.optString("label", "");
                    activity.runOnUiThread(() -> {
                        // A paused activity cannot show the splash now, so the three values are
                        // stored instead. Any splash stored earlier is overwritten.
                        if (activity.resumed) {
                            activity.startSplash(bitmap, seconds, label);
                        } else {
                            activity.splashBitmap = bitmap;
                            activity.splashSeconds = seconds;
                            activity.splashTitle = label;
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        }
    }
}
