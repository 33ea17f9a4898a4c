/*
 * Runs one of several deferred jobs picked by an integer kind, casting target and value to
 * whatever that kind expects. Kinds 0 to 4 are small hand-offs: run a task under a guard, open a
 * web login prompt, share text, schedule a delayed locale sync, or apply a typeface. Kinds 5 and 6
 * do blocking network work (refreshing login status, requesting a pack key) and post their results
 * back to the main looper, so they must run off the main thread. Kind 7 writes split APK files
 * into one package-installer session, and any other kind starts opening an XAPK on a new thread.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lantatec.msapk.MainActivity;
import com.lantatec.msapk.SplitInstallActivity;
import com.lantatec.msapk.XapkActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

public final class DeferredAction implements Runnable {
    /**
     * target and value are cast according to kind, so a mismatched pairing throws
     * ClassCastException only when run is called, not at construction.
     */
    public final Object value;
    public final Object target;
    public final int kind;

    public DeferredAction(Object target, int kind, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        String avatar;
        String avatarUrl;
        String status;
        // Any kind that is not 0 through 7 falls to the default branch, so an unknown kind is
        // treated as an XAPK open.
        switch (this.kind) {
            case 0:
                RunGuard runGuard = (RunGuard) this.target;
                try {
                    ((Runnable) this.value).run();
                } finally {
                    // afterRun is reached even when the task throws, and the exception still
                    // propagates after it.
                    runGuard.afterRun();
                }
                return;
            case 1:
                AuthModalHolder authModalHolder = (AuthModalHolder) this.target;
                WebView webView = (WebView) this.value;
                // The script runs only while discoverNeedsLogin is true. Its result string is dropped
                // because no callback is given.
                if (authModalHolder.activity.discoverNeedsLogin) {
                    // The script tries three routes in turn: a page-provided modal opener, then
                    // clicking a login trigger, then opening the modal element directly.
                    webView.evaluateJavascript("(function(){try{if(window.msAuthModal&&window.msAuthModal.open){window.msAuthModal.open('login');return 'ok';}var b=document.querySelector('[data-auth-open=\"login\"]');if(b){b.click();return 'click';}var m=document.getElementById('auth-modal');if(m){m.classList.add('is-open');document.body.classList.add('auth-open');if(window.msLoadAuthVeil)window.msLoadAuthVeil();return 'dom';}return 'wait';}catch(e){return 'err';}})();", null);
                    return;
                }
                return;
            case 2:
                MainActivity.shareText(((LoginHolder) this.target).activity, (String) this.value);
                return;
            case 3:
                Context context = (Context) this.value;
                // API 28 and later get an asynchronous handler from AsyncHandlers, while older
                // versions use a plain main-looper handler.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? AsyncHandlers.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // nextInt(1000) gives 0 to 999, because Math.max(1000, 1) is always 1000, so the
                // sync runs 5000 to 5999 ms later.
                handler.postDelayed(new LocaleSyncTask(context, 1), new Random().nextInt(Math.max(1000, 1)) + 5000);
                return;
            case 4:
                ((TypefaceApplier) this.target).applyTypeface((Typeface) this.value);
                return;
            case 5:
                // Refreshes the login state and avatar from the server, then reports back on the main thread
                Context authContext = (Context) this.target;
                // These defaults (not failed, not VIP, not logged in) are what gets reported if
                // nothing below overwrites them.
                boolean failed = false;
                boolean vip = false;
                boolean loggedIn = false;
                try {
                    String cookie = CookieManager.getInstance().getCookie("https://www.apphub.example");
                    if (cookie == null) {
                        cookie = "";
                    }
                    // Any exception from this fetch or from AuthStatus.parse goes to the outer
                    // catch, which leaves loggedIn false and forces vip to false.
                    String body = ApkUtils.fetch("https://www.apphub.example/user/status/", cookie, 12000, 0).toString(StandardCharsets.UTF_8.name());
                    AuthStatus authStatus = AuthStatus.parse(body);
                    loggedIn = authStatus.loggedIn;
                    vip = authStatus.vip;
                    try {
                        // The login flag and the avatar are saved in one commit below, and a
                        // storage failure sets failed but keeps the parsed loggedIn and vip
                        // values.
                        SharedPreferences.Editor putBoolean = authContext.getSharedPreferences("ms_auth", 0).edit().putBoolean("logged_in", loggedIn);
                        avatar = "";
                        if (loggedIn) {
                            try {
                                // If the body is not a JSON object, the exception is swallowed and
                                // avatar stays empty. avatar_url is preferred, and avatar is read
                                // only when the first is missing or empty.
                                JSONObject jSONObject = new JSONObject(body);
                                avatar = jSONObject.optString("avatar_url", "");
                                if (avatar.length() == 0) {
                                    avatar = jSONObject.optString("avatar", "");
                                }
                                // Relative paths get the site origin prefixed, so a value like
                                // /img/a.png becomes the origin followed by /img/a.png.
                                if (avatar.startsWith("/")) {
                                    avatar = "https://www.apphub.example".concat(avatar);
                                }
                            } catch (Exception e) {
                            }
                        }
                        avatarUrl = avatar;
                        try {
                            // commit writes synchronously, and only a thrown exception marks the
                            // refresh as failed; its boolean return value is ignored.
                            putBoolean.putString("avatar_url", avatarUrl).commit();
                        } catch (Exception e2) {
                            failed = true;
                        }
                    } catch (Exception e3) {
                        failed = true;
                    }
                } catch (Exception e4) {
                    failed = true;
                    vip = false;
                }
                // These are copied into effectively final locals so the lambda below can capture
                // them.
                boolean failedResult = failed;
                boolean vipResult = vip;
                boolean loggedInResult = loggedIn;
                // The callback always runs on the main thread, on every path above, including
                // total failure.
                new Handler(Looper.getMainLooper()).post(() -> {
                    ((AuthStatusCallback) this.value).onAuthStatus(loggedInResult, vipResult, failedResult);
                });
                return;
            case 6:
                // Requests the pack key, sending a fresh RSA public key to wrap it with
                String packId = (String) this.target;
                KeyCallback keyCallback = (KeyCallback) this.value;
                // key stays empty on every path except a 200 response whose wrap value unwraps to
                // a non-empty string.
                String key = "";
                HttpURLConnection httpURLConnection = null;
                // The labeled try lets each status branch leave with break request, and the
                // finally block still runs on that exit.
                request:
                try {
                    // A fresh 2048-bit RSA pair is made for each request. Only the public half is
                    // sent, and the private half is kept to unwrap the reply.
                    KeyPairGenerator instance = KeyPairGenerator.getInstance("RSA");
                    instance.initialize(2048);
                    KeyPair generateKeyPair = instance.generateKeyPair();
                    String encodeToString = Base64.encodeToString(generateKeyPair.getPublic().getEncoded(), 2);
                    PrivateKey privateKey = generateKeyPair.getPrivate();
                    httpURLConnection = (HttpURLConnection) new URL("https://www.apphub.example/api/app/pack/").openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setConnectTimeout(12000);
                    httpURLConnection.setReadTimeout(12000);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    httpURLConnection.setRequestProperty("Cache-Control", "no-store");
                    String cookie = CookieManager.getInstance().getCookie("https://www.apphub.example");
                    if (cookie == null) {
                        cookie = "";
                    }
                    if (cookie.length() > 0) {
                        httpURLConnection.setRequestProperty("Cookie", cookie);
                    }
                    // Request body is a JSON object holding the pack id under id and the Base64
                    // public key under pub.
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("id", packId);
                    requestJson.put("pub", encodeToString);
                    byte[] bytes = requestJson.toString().getBytes(StandardCharsets.UTF_8);
                    // Fixed-length mode sends the exact byte count up front instead of chunked
                    // transfer.
                    httpURLConnection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(bytes);
                    outputStream.close();
                    int responseCode = httpURLConnection.getResponseCode();
                    // Codes 400 and above read the error stream, which can be null, in which case
                    // the loop below exits at once with an empty body.
                    InputStream errorStream = responseCode >= 400 ? httpURLConnection.getErrorStream() : httpURLConnection.getInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    while (true) {
                        if (errorStream != null) {
                            int read = errorStream.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        } else {
                            break;
                        }
                    }
                    if (errorStream != null) {
                        errorStream.close();
                    }
                    httpURLConnection.disconnect();
                    // Status mapping: 401 gives login, 429 gives busy, 403 gives device or vip,
                    // any other non-200 gives missing, 200 gives expired or an empty string, and
                    // any exception gives net.
                    if (responseCode == 401) {
                        status = "login";
                        break request;
                    }
                    if (responseCode == 429) {
                        status = "busy";
                        break request;
                    }
                    if (responseCode == 403) {
                        // An empty or non-JSON 403 body makes the JSONObject constructor throw, so
                        // the reported status becomes net, not vip.
                        status = "device".equals(new JSONObject(byteArrayOutputStream.toString(StandardCharsets.UTF_8.name())).optString("error", "")) ? "device" : "vip";
                        break request;
                    } else if (responseCode != 200) {
                        status = "missing";
                        break request;
                    } else {
                        JSONObject responseJson = new JSONObject(byteArrayOutputStream.toString(StandardCharsets.UTF_8.name()));
                        // exp defaults to 0 when absent, and an empty unwrap result is reported as
                        // expired with an empty key.
                        String unwrapped = ApkUtils.unwrapKey(responseJson.optString("wrap", ""), privateKey, responseJson.optLong("exp", 0L));
                        key = unwrapped;
                        if (unwrapped.length() == 0) {
                            status = "expired";
                            break request;
                        } else {
                            status = "";
                            break request;
                        }
                    }
                } catch (Exception exception) {
                    status = "net";
                } finally {
                    // disconnect also closes the streams an exception left open
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }
                // Key and status are handed over together on the main looper through
                // MultiStepTask.
                new Handler(Looper.getMainLooper()).post(new MultiStepTask(keyCallback, key, status, 1));
                return;
            case 7:
                // Streams every split APK into one install session and commits it
                ArrayList arrayList = (ArrayList) this.value;
                int defaultCode = SplitInstallActivity.DEFAULT_CODE;
                SplitInstallActivity splitInstallActivity = (SplitInstallActivity) this.target;
                PackageInstaller.Session session = null;
                try {
                    PackageInstaller packageInstaller = splitInstallActivity.getPackageManager().getPackageInstaller();
                    PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(1);
                    sessionParams.setInstallLocation(0);
                    // The session id is reused below as the PendingIntent request code, so intents
                    // for different sessions do not overwrite each other under
                    // FLAG_UPDATE_CURRENT.
                    int sessionId = packageInstaller.createSession(sessionParams);
                    session = packageInstaller.openSession(sessionId);
                    byte[] copyBuffer = new byte[8192];
                    Iterator iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        // Each file becomes a session entry named after its file name, so the
                        // names in the list must be unique even if the directories differ.
                        File file = new File((String) iterator.next());
                        try (InputStream fileInputStream = new FileInputStream(file);
                             OutputStream openWrite = session.openWrite(file.getName(), 0L, file.length())) {
                            while (true) {
                                int count = fileInputStream.read(copyBuffer);
                                if (count < 0) {
                                    break;
                                }
                                openWrite.write(copyBuffer, 0, count);
                            }
                            // fsync flushes the written bytes to storage before the stream closes
                            // and the session is committed.
                            session.fsync(openWrite);
                        }
                    }
                    // The status intent returns to SplitInstallActivity carrying the package name,
                    // the label and, when present, the icon bytes.
                    Intent intent = new Intent(splitInstallActivity, SplitInstallActivity.class);
                    intent.setAction("com.lantatec.msapk.SESSION_API_PACKAGE_INSTALLED");
                    intent.putExtra("packageName", splitInstallActivity.packageName);
                    intent.putExtra("label", splitInstallActivity.label);
                    byte[] iconBytes = splitInstallActivity.iconBytes;
                    if (iconBytes != null) {
                        intent.putExtra("icon", iconBytes);
                    }
                    intent.addFlags(603979776);
                    // API 31 and later require an explicit mutability flag, and mutable lets the
                    // installer add its result extras to the intent.
                    session.commit(PendingIntent.getActivity(splitInstallActivity, sessionId, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
                    session.close();
                } catch (Exception e5) {
                    // On any failure the session is abandoned if it was opened, the temp source
                    // and every split file are deleted from the cache dir, and FinishRunnable kind
                    // 8 runs on the UI thread.
                    if (session != null) {
                        session.abandon();
                    }
                    File failedCacheDir = splitInstallActivity.getCacheDir();
                    CacheFileCleaner.deleteInDir(failedCacheDir, splitInstallActivity.getIntent().getStringExtra("temp_src"));
                    Iterator failedIterator = arrayList.iterator();
                    while (failedIterator.hasNext()) {
                        CacheFileCleaner.deleteInDir(failedCacheDir, (String) failedIterator.next());
                    }
                    splitInstallActivity.runOnUiThread(new FinishRunnable(8, splitInstallActivity));
                    return;
                }
                try {
                    // After a successful commit the cached files are deleted at once, because the
                    // session already holds copies of their bytes.
                    File cacheDir = splitInstallActivity.getCacheDir();
                    CacheFileCleaner.deleteInDir(cacheDir, splitInstallActivity.getIntent().getStringExtra("temp_src"));
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        CacheFileCleaner.deleteInDir(cacheDir, (String) it.next());
                    }
                    return;
                } catch (Exception e6) {
                    // If cleanup itself throws, the same deletions are tried once more and then
                    // the failure path runs, even though the commit already went through.
                    File retryCacheDir = splitInstallActivity.getCacheDir();
                    CacheFileCleaner.deleteInDir(retryCacheDir, splitInstallActivity.getIntent().getStringExtra("temp_src"));
                    Iterator retryIterator = arrayList.iterator();
                    while (retryIterator.hasNext()) {
                        CacheFileCleaner.deleteInDir(retryCacheDir, (String) retryIterator.next());
                    }
                    splitInstallActivity.runOnUiThread(new FinishRunnable(8, splitInstallActivity));
                    return;
                }
            default:
                int defaultValue = XapkActivity.DEFAULT_VALUE;
                XapkActivity xapkActivity = (XapkActivity) this.target;
                File xapkFile = (File) this.value;
                // A finishing activity gets startPending cleared, its action row shown and the
                // XAPK file deleted instead of being opened.
                if (xapkActivity.isFinishing()) {
                    xapkActivity.startPending = false;
                    xapkActivity.showActionRow();
                    xapkFile.delete();
                    return;
                }
                // Opening runs on a new thread named xapk-open, with ActivityAction kind 6 passed
                // to OpenXapkRunnable.
                new Thread(new OpenXapkRunnable(xapkActivity, new ActivityAction(xapkActivity, 6), 1), "xapk-open").start();
                return;
        }
    }
}
