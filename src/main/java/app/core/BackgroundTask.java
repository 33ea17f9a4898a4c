/*
 * Runnable whose behaviour depends on which constructor built it, recorded in kind. Kind 0
 * delivers a loader result to the loader's ResultCallback. Kind 1 checks a remote endpoint for an
 * app update and posts the outcome to the main looper. Kind 2 pushes a progress value into a
 * PercentRing. The version field serves as the result code, the version sent in the request or the
 * progress value, depending on kind.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import com.lantatec.msapk.PercentRing;
import com.lantatec.msapk.XapkActivity;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    public final Object target;
    public final Object payload;
    public final int version;
    public final int kind;

    public BackgroundTask(ResourceLoader target, int version, final Serializable data) {
        this.kind = 0;
        this.target = target;
        this.version = version;
        this.payload = data;
    }

    public BackgroundTask(String target, final RefreshCallback callback) {
        this.kind = 1;
        // The update check always sends 1 as its version parameter.
        this.version = 1;
        this.target = target;
        this.payload = callback;
    }

    public BackgroundTask(XapkActivity target, final PercentRing payload, int version) {
        this.kind = 2;
        this.target = target;
        this.payload = payload;
        this.version = version;
    }

    public void run() {
        switch (kind)
        {
            case 0:
                ((ResourceLoader) target).store.onResult(version, (Serializable) payload);
                break;
            case 1:
                String deviceId = (String) target;
                boolean hasUpdate = false;
                String version = "", note = "", url = "";
                try {
                    String json = ApkUtils.fetch("https://www.appstore.example/api/app/update/?" +
                                    "version=" + this.version + "&device=" + deviceId,
                            null, 12000, 0).toString(StandardCharsets.UTF_8.name());
                    // The update flag is found by searching the raw text, with or without a space
                    // after the colon, before any JSON parsing. Only then are note, version_name
                    // and url read, with escaped slashes restored in the url.
                    hasUpdate = (json.contains("\"update\":true") || json.contains("\"update\": true"));
                    if (hasUpdate) {
                        JSONObject c = new JSONObject(json);
                        note = c.optString("note", "");
                        version = c.optString("version_name", "");
                        url = c.optString("url", "").replace("\\/", "/");
                    }
                } catch (Exception e) {
                    // Any network or parse failure is reported as no update with an empty url.
                    hasUpdate = false;
                    url = "";
                }
                final boolean finalHasUpdate = hasUpdate;
                final String finalVersion = version;
                final String finalNote = note;
                final String finalUrl = url;
                // The callback gets the collected values on the main thread through
                // UpdateResultTask.
                new Handler(Looper.getMainLooper()).post(new UpdateResultTask((RefreshCallback)payload, finalHasUpdate, finalNote, finalVersion, finalUrl));
                break;
            default:
                XapkActivity xapkActivity = (XapkActivity) target;
                // The progress update is skipped once the activity is finishing.
                if (!xapkActivity.isFinishing())
                    ((PercentRing) payload).setProgress(this.version);
        }
    }
}
