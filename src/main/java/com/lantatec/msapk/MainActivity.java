/*
 * Hosts two tabs: an install list of found packages inside a pull-to-refresh page, and a discover
 * WebView. showDiscover and showInstallTab switch which of the refresh page, WebView and app bar
 * is visible, restyle both tabs and move the pill. Both keep discoverShown current, because
 * updateStorageNotice and updateGuideBall read it to hide the storage notice and guide ball while
 * the web tab is up. refreshApps checks storage access first and then either empties the list or
 * starts a scan thread; it runs on every resume and after every permission result. Sign-in checks,
 * version logging and startup loading run through ApkUtils.runInBackground with helper objects
 * that hold this activity.
 */
package com.lantatec.msapk;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.core.ActionClickListener;
import app.core.ActivityHelper;
import app.core.ApkUtils;
import app.core.AppListAdapter;
import app.core.AuthModalHolder;
import app.core.AuthStateListener;
import app.core.BackgroundTask;
import app.core.BaseActivity;
import app.core.ChromeClientCallback;
import app.core.DeferredAction;
import app.core.DelayedTask;
import app.core.GuideButtonTouchListener;
import app.core.LoginHolder;
import app.core.NotificationPermissionChecker;
import app.core.PermissionCompat;
import app.core.PermissionHelper;
import app.core.PermissionRequestTask;
import app.core.PillAnimationTask;
import app.core.RefreshCallback;
import app.core.RetryRunnable;
import app.core.ScanTask;
import app.core.SearchTextWatcher;
import app.core.TabClickListener;
import app.core.TabPillAnimator;

public class MainActivity extends BaseActivity {
    /**
     * One preference file holds two groups of keys: the guide ball position and collapsed keys,
     * which onCreate clears, and the text, title and show keys, which onResume reads.
     */
    private static final String PREF = "ms_guide";
    private static final String KEY_X = "x", KEY_Y = "y", KEY_COLLAPSED = "collapsed";
    /**
     * Set in onResume and cleared in onPause before super runs, so it reads false from the moment
     * pausing begins.
     */
    public boolean resumed;
    /**
     * splashSeconds, splashBitmap and splashTitle hold a splash queued for later; onResume passes
     * them to startSplash whenever splashBitmap is non-null.
     */
    public int splashSeconds;
    /**
     * Latched by the first startSplash call that passes its checks and never reset in this class,
     * so one activity instance launches at most one splash.
     */
    public boolean splashLaunched;
    public RecyclerView appList;
    public WebView discoverWeb;
    public SwipeRefreshLayout installRefresh;
    public AppListAdapter appAdapter;
    /**
     * refreshApps clears this list and hands it to the adapter when storage access is missing.
     */
    public final ArrayList appItems = new ArrayList<>();
    public Bitmap splashBitmap;
    public boolean permissionRequested;
    /**
     * One-shot guard for loadStartupData; it is never cleared in this class.
     */
    public boolean discoverLoadStarted;
    public View guideBall;
    public String guideTitle = "使用说明";
    /**
     * While empty, updateGuideBall keeps the guide ball hidden; onResume fills it from
     * preferences.
     */
    public String guideText = "";
    public boolean discoverNeedsLogin;
    public boolean discoverShown;
    public View appBar;
    public EditText searchField;
    /**
     * Set by showDiscover when login is required and cleared by showInstallTab; loadStartupData
     * does nothing unless it is true.
     */
    public boolean loginDelayPending;
    public boolean guideCollapsed;
    public float guideDownRawY;
    public String splashTitle = "";
    public float guideDownRawX;
    /**
     * One animator is shared by every movePillToTab call, so each pill move works through the same
     * object.
     */
    public final TabPillAnimator tabPill = new TabPillAnimator();
    /**
     * Kept as a single instance so that showInstallTab can remove exactly the runnable that
     * showDiscover posted.
     */
    public final RetryRunnable loginRetry = new RetryRunnable(this, 2);
    public boolean guideDragging;
    public float guideStartY;
    public float guideStartX;
    public String avatarUrl = "";

    /**
     * Returns false for null, empty, about:, javascript: and any URL ApkUtils.isWebUrl accepts,
     * which leaves those to the WebView. Every other URL goes to openExternalUrl, and true reports
     * it as consumed.
     */
    public static boolean handleExternalUrl(MainActivity activity, String url) {
        if (url == null || url.length() == 0 || url.startsWith("about:") || url.startsWith("javascript:") || ApkUtils.isWebUrl(url)) {
            return false;
        }
        activity.openExternalUrl(url);
        return true;
    }

    /**
     * A null message becomes empty and any message is trimmed first. Nothing is shared unless the
     * text passes ApkUtils.isWebUrl and the activity is not finishing; the chooser title comes
     * from R.string.share.
     */
    public static void shareText(MainActivity activity, String message) {
        message = message == null ? "" : message.trim();
        if (!ApkUtils.isWebUrl(message) || activity.isFinishing()) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /**
     * Used wherever a helper object needs the zero code: RetryRunnable, DelayedTask and
     * PillAnimationTask.
     */
    public static final int PLACEHOLDER_ZERO = 0;

    /**
     * On press the view shrinks to 92% in 80 ms; on release it returns to full size in 120 ms.
     * Cancelling the running animation first lets a quick release cut the press-down short. The
     * hotspot is moved only on press, so a ripple starts at the touch point.
     */
    public static void setPressedScale(final View v, final float x, final float y, boolean down) {
        v.setPressed(down);
        if (down) {
            v.drawableHotspotChanged(x, y);
        }
        v.animate().cancel();
        v.animate().scaleX(down ? 0.92f : 1f).scaleY(down ? 0.92f : 1f)
                .setDuration(down ? 80 : 120).start();
    }

    /**
     * Addresses that ApkUtils.isWebUrl rejects are ignored before any tab state changes.
     * discoverShown must be set before updateStorageNotice and updateGuideBall run, because both
     * read it.
     */
    public final void showDiscover(String address, boolean requireLogin) {
        if (!ApkUtils.isWebUrl(address)) {
            return;
        }
        discoverShown = true;
        installRefresh.setVisibility(View.GONE);
        discoverWeb.setVisibility(View.VISIBLE);
        appBar.setVisibility(View.GONE);
        updateStorageNotice();
        updateGuideBall();
        setTabStyle(R.id.tab_install_icon, R.id.tab_install_label, false);
        setTabStyle(R.id.tab_discover_icon, R.id.tab_discover_label, true);
        movePillToTab(true);
        discoverNeedsLogin = requireLogin;
        // When login is required, loginRetry runs 1.2 s later, unless showInstallTab removes it
        // first.
        if (requireLogin) {
            loginDelayPending = true;
            discoverWeb.postDelayed(loginRetry, 1200);
        }
        // The spinner shown here stays up until hideDiscoverSpinner hides it.
        if (address != null && address.length() > 0) {
            findViewById(R.id.discover_spin).setVisibility(View.VISIBLE);
            discoverWeb.loadUrl(address);
        }
    }

    /**
     * The bitmap goes to SplashActivity through its static fields rather than inside the Intent,
     * and SplashActivity clears the field once it reads it. Clearing this.splashBitmap stops
     * onResume from launching again. Seconds below 1 fall back to 3, so 0 gives a 3-second
     * countdown.
     */
    public final void startSplash(Bitmap bitmap, int seconds, String skipLabel) {
        if (splashLaunched || bitmap == null || isFinishing()) return;
        splashLaunched = true;
        splashBitmap = null;
        SplashActivity.splashBitmap = bitmap;
        SplashActivity.splashSeconds = seconds < 1 ? 3 : seconds;
        SplashActivity.splashLabel = skipLabel == null ? "" : skipLabel;
        startActivity(new Intent(this, SplashActivity.class));
        // Passing zero for both animations makes the splash appear with no transition.
        overridePendingTransition(0, 0);
    }

    public final void updateStorageNotice() {
        // The notice shows only on the install tab and only while storage access is missing.
        findViewById(R.id.storage_notice).setVisibility(discoverShown || hasStoragePermission() ? View.GONE : View.VISIBLE);
    }

    /**
     * Below API 23 permissions are granted at install, so the method returns true. Otherwise it
     * takes the result of checkPermission for READ_EXTERNAL_STORAGE with this process's pid and
     * uid.
     */
    public final boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int result;
        // Never true: the two names differ, so the storage permission is always checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionHelper helper = new PermissionHelper(this);
            boolean enabled;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                enabled = NotificationPermissionChecker.areNotificationsEnabled(helper.notificationManager);
            } else {
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = getApplicationInfo();
                String pkg = getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                try {
                    Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
                    // The op constant is read by reflection, and its value is passed to
                    // checkOpNoThrow together with the app's uid and package name.
                    Integer opPostNotificationValue = (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
                    enabled = (int) checkOpNoThrowMethod.invoke(appOpsManager, opPostNotificationValue, uid, pkg) == AppOpsManager.MODE_ALLOWED;
                } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                         | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                    // Any failure in this reflection counts as enabled, so the result falls back
                    // to granted.
                    enabled = true;
                }
            }
            result = enabled ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        } else {
            result = checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid());
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The active tab gets the dark colour and a bold label; the inactive tab gets grey and a
     * normal label. SRC_IN keeps the icon's shape from its alpha and replaces its colour.
     */
    public final void setTabStyle(int iconId, int labelId, boolean active) {
        int color = active ? 0xFF1C1C1C : 0xFF9AA0A6;
        ImageView icon = findViewById(iconId);
        TextView label = findViewById(labelId);
        icon.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        label.setTextColor(color);
        label.setTypeface(null, active ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(PREF, MODE_PRIVATE);
        // Clears any stored guide ball position and collapsed flag each time the activity is
        // created, so none of them carries over to a new instance.
        prefs.edit().remove(KEY_X).remove(KEY_Y).remove(KEY_COLLAPSED).apply();
        setContentView(R.layout.activity_main);
        appList = findViewById(R.id.apps);
        discoverWeb = findViewById(R.id.discover);
        installRefresh = findViewById(R.id.install_page);
        appBar = findViewById(R.id.app_bar);
        searchField = findViewById(R.id.apk_search);
        // Transparent colours hide SwipeRefreshLayout's own indicator, while the pull gesture
        // still fires the listener.
        installRefresh.setProgressBackgroundColorSchemeColor(android.graphics.Color.TRANSPARENT);
        installRefresh.setColorSchemeColors(android.graphics.Color.TRANSPARENT);
        installRefresh.setOnRefreshListener(new RefreshCallback(this));
        appList.setLayoutManager(new LinearLayoutManager(this));
        appAdapter = new AppListAdapter(new RefreshCallback(this));
        appList.setAdapter(appAdapter);
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        // One listener class serves all four targets; the integer code tells them apart.
        findViewById(R.id.toolbar_share).setOnClickListener(new TabClickListener(this, 0));
        findViewById(R.id.toolbar_avatar).setOnClickListener(new TabClickListener(this, 1));
        findViewById(R.id.tab_install).setOnClickListener(new TabClickListener(this, 2));
        findViewById(R.id.tab_discover).setOnClickListener(new TabClickListener(this, 3));
        // Queued on the tab bar's message queue instead of run inline, so it runs after onCreate
        // has returned.
        findViewById(R.id.tab_bar).post(new RetryRunnable(this, PLACEHOLDER_ZERO));
        discoverWeb.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach LoginHolder through the global name MsPageShare, which needs the
        // JavaScript setting turned on above.
        discoverWeb.addJavascriptInterface(new LoginHolder(this), "MsPageShare");
        discoverWeb.getSettings().setDomStorageEnabled(true);
        discoverWeb.getSettings().setSupportMultipleWindows(true);
        // Third-party cookies are allowed for this WebView only; InstallerApp already turns on
        // cookie acceptance for the whole app.
        CookieManager.getInstance().setAcceptThirdPartyCookies(discoverWeb, true);
        WebView avatarWeb = findViewById(R.id.toolbar_avatar_web);
        avatarWeb.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // The avatar WebView runs without JavaScript or scrollbars, and its touches go to
        // GuideButtonTouchListener with code 0.
        avatarWeb.getSettings().setJavaScriptEnabled(false);
        avatarWeb.setHorizontalScrollBarEnabled(false);
        avatarWeb.setVerticalScrollBarEnabled(false);
        avatarWeb.setOnTouchListener(new GuideButtonTouchListener(this, 0));
        discoverWeb.setWebChromeClient(new ChromeClientCallback(this));
        discoverWeb.setWebViewClient(new AuthModalHolder(this));
        findViewById(R.id.storage_allow).setOnClickListener(new ActionClickListener(1, this));
        guideBall = findViewById(R.id.guide_ball);
        guideBall.setOnTouchListener(new GuideButtonTouchListener(this, 1));
        // Called on every creation; it returns at once when access is already granted.
        requestStoragePermission();
        // Skipped when the activity is recreated from saved state, such as after a rotation, so
        // this delayed task runs only on a fresh start.
        if (savedInstanceState == null) {
            AuthStateListener onSiteReady = new AuthStateListener(this, 1);
            ApkUtils.runInBackground(new DelayedTask(onSiteReady, 1));
        }
        RefreshCallback onVersionLog = new RefreshCallback(this);
        String host = ActivityHelper.getHost(this);
        ApkUtils.runInBackground(new BackgroundTask(host, onVersionLog));
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Launches a splash that was stored earlier; startSplash clears splashBitmap, so this
        // happens only once.
        if (splashBitmap != null) {
            startSplash(splashBitmap, splashSeconds, splashTitle);
        }
        Window window = getWindow();
        window.setStatusBarColor(ActivityHelper.getColor(this, R.color.page_background));
        View decor = window.getDecorView();
        // Adds the light-status-bar flag while keeping the flags already set, which gives dark
        // status icons on the page_background colour.
        int flags = decor.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        // Rescans on every resume, so the list catches up when the user grants access in settings
        // and comes back.
        refreshApps(false);
        AuthStateListener queryToken = new AuthStateListener(this, 2);
        ActivityHelper.getHost(this);
        ApkUtils.runInBackground(new DeferredAction(this, 5, queryToken));
        SharedPreferences prefs = getSharedPreferences(PREF, MODE_PRIVATE);
        String text = prefs.getString("text", "");
        boolean show = prefs.getBoolean("show", false);
        // guideText changes only when show is true and the text is non-empty, and the title
        // changes only together with it. When show is false the earlier guideText stays.
        if (show && text != null && text.length() > 0) {
            guideText = text;
            String title = prefs.getString("title", "");
            if (title != null && title.length() > 0) {
                guideTitle = title;
            }
        }
        updateGuideBall();
        AuthStateListener queryTokenPassive = new AuthStateListener(this, 1);
        ApkUtils.runInBackground(new DelayedTask(queryTokenPassive, PLACEHOLDER_ZERO));
        // Rereads the current intent on every resume. handleSiteIntent removes site_url after
        // using it, so later resumes do not open the discover tab again.
        handleSiteIntent(getIntent());
    }

    /**
     * Returns at once when access is already granted. Each name is checked: an empty one throws,
     * and below API 33 POST_NOTIFICATIONS entries are left out of requestPermissions. This list
     * contains neither, so requestPermissions is the same array. From API 23 the request goes
     * through PermissionCompat with code 21, and its answer arrives in onRequestPermissionsResult.
     */
    public final void requestStoragePermission() {
        if (hasStoragePermission()) {
            return;
        }
        permissionRequested = true;
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        HashSet<Integer> excluded = new HashSet<>();
        for (int i = 0; i < permissions.length; ++i) {
            if (TextUtils.isEmpty(permissions[i])) {
                throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) +
                        " must not contain null or empty values");
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(permissions[i], Manifest.permission.POST_NOTIFICATIONS)) {
                excluded.add(i);
            }
        }
        int size = excluded.size();
        String[] requestPermissions = size > 0 ? new String[permissions.length - size] : permissions;
        if (size > 0) {
            if (size == permissions.length) {
                return;
            }
            for (int i = 0, pos = 0; i < permissions.length; ++i) {
                if (!excluded.contains(i)) {
                    requestPermissions[pos++] = permissions[i];
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionCompat.requestPermissions(this, permissions, 21);
        } else {
            // On older versions the request is posted as a PermissionRequestTask on the main
            // looper instead of being sent directly.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new PermissionRequestTask(requestPermissions, this));
        }
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 24 dp at density 2.75 gives 66 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void hideDiscoverSpinner() {
        View spin = findViewById(R.id.discover_spin);
        spin.setVisibility(View.GONE);
    }

    public final void loadStartupData() {
        // Runs at most once per activity, and only while a login-required discover page is
        // pending. discoverLoadStarted is set before the background work is queued, so repeated
        // calls return early.
        if (!loginDelayPending || discoverLoadStarted || isFinishing()) return;
        discoverLoadStarted = true;
        AuthStateListener onSiteReady = new AuthStateListener(this, 0);
        ActivityHelper.getHost(this);
        ApkUtils.runInBackground(new DeferredAction(this, 5, onSiteReady));
    }

    public final void movePillToTab(boolean discover) {
        View tab = findViewById(discover ? R.id.tab_discover : R.id.tab_install);
        View pill = findViewById(R.id.tab_pill);
        // Deferred to the next animation frame; the shared tabPill receives both the target tab
        // and the pill view.
        tab.postOnAnimation(new PillAnimationTask(tabPill, tab, pill, PLACEHOLDER_ZERO));
    }

    public final void openExternalUrl(String url) {
        // A failure to start the activity, such as having no app for the scheme, is swallowed, so
        // a bad link does nothing.
        if (url == null || url.length() == 0) return;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }

    public final boolean handleSiteIntent(Intent intent) {
        if (intent == null) return false;
        String url = intent.getStringExtra("site_url");
        // Only URLs that start with TabClickListener.SITE count. The extra is removed before
        // showDiscover runs, so the same intent cannot open the tab twice. site_login defaults to
        // false.
        if (url == null || !url.startsWith(TabClickListener.SITE)) return false;
        intent.removeExtra("site_url");
        showDiscover(url, intent.getBooleanExtra("site_login", false));
        return true;
    }

    public final void refreshApps(boolean showSpinner) {
        boolean granted = hasStoragePermission();
        // Without access, the list is emptied and the current search text is filtered again, so
        // the adapter shows the empty list. Both spinners stop, the notice updates, and no scan
        // runs.
        if (!granted) {
            appItems.clear();
            appAdapter.items = appItems;
            appAdapter.filter(searchField.getText() == null ? "" : searchField.getText().toString());
            installRefresh.setRefreshing(false);
            hideDiscoverSpinner();
            updateStorageNotice();
            return;
        }
        updateStorageNotice();
        // With showSpinner, the discover_spin view stands in for the hidden pull-to-refresh
        // indicator.
        if (showSpinner) {
            findViewById(R.id.discover_spin).setVisibility(View.VISIBLE);
            installRefresh.setRefreshing(false);
        }
        // Each call starts a new thread named ms-scan and hands ScanTask the start time.
        final long startedAt = SystemClock.uptimeMillis();
        new Thread(new ScanTask(this, showSpinner, startedAt), "ms-scan").start();
    }

    public final void updateGuideBall() {
        if (guideBall == null) {
            return;
        }
        // The ball shows only on the install tab and only with non-empty guideText. RetryRunnable
        // code 3 is posted once the ball is visible.
        boolean textVisible = !discoverShown && guideText.length() > 0;
        guideBall.setVisibility(textVisible ? View.VISIBLE : View.GONE);
        if (textVisible) {
            guideBall.post(new RetryRunnable(this, 3));
        }
    }

    @Override
    public final void onBackPressed() {
        // Back moves through WebView history first and then returns to the install tab. Default
        // handling runs only when the discover page is hidden.
        if (discoverWeb.getVisibility() == View.VISIBLE) {
            if (discoverWeb.canGoBack()) {
                discoverWeb.goBack();
            } else {
                showInstallTab();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Undoes showDiscover and also cancels a pending loginRetry and both login flags. flush writes
     * WebView cookies to storage before the sign-in state is checked again in the background.
     */
    public final void showInstallTab() {
        loginDelayPending = false;
        discoverNeedsLogin = false;
        discoverWeb.removeCallbacks(loginRetry);
        discoverShown = false;
        hideDiscoverSpinner();
        installRefresh.setVisibility(View.VISIBLE);
        discoverWeb.setVisibility(View.GONE);
        appBar.setVisibility(View.VISIBLE);
        updateStorageNotice();
        updateGuideBall();
        setTabStyle(R.id.tab_install_icon, R.id.tab_install_label, true);
        setTabStyle(R.id.tab_discover_icon, R.id.tab_discover_label, false);
        movePillToTab(false);
        CookieManager.getInstance().flush();
        AuthStateListener onSiteReady = new AuthStateListener(this, 2);
        ActivityHelper.getHost(this);
        ApkUtils.runInBackground(new DeferredAction(this, 5, onSiteReady));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, so the handleSiteIntent call in onResume sees this
        // intent; the extra is already removed if it was handled here.
        setIntent(intent);
        if (handleSiteIntent(intent)) {
            return;
        }
        // When the intent is not a site intent, its data Uri, if there is one, is passed on to
        // XapkActivity.
        Uri uri = intent.getData();
        if (uri != null) {
            startActivity(new Intent(this, XapkActivity.class).setData(uri));
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result triggers a rescan without the spinner, whether access was granted or not;
        // refreshApps checks access again itself.
        refreshApps(false);
    }
}
