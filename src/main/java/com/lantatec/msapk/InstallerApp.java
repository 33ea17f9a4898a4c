/*
 * Application startup turns on WebView cookie acceptance for the whole process, then calls
 * ActivityHelper.getHost once.
 */
package com.lantatec.msapk;

import android.app.Application;
import android.webkit.CookieManager;

import app.core.ActivityHelper;

public class InstallerApp extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        CookieManager.getInstance().setAcceptCookie(true);
        ActivityHelper.getHost(this);
    }
}
