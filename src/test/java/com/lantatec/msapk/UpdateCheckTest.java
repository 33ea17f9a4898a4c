package com.lantatec.msapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.core.ActivityHelper;
import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String URL = "https://www.appstore.example/download/msapk-9.apk";

    @BeforeClass
    public static void startStub() {
        SiteStub.start();
    }

    @After
    public void resetStub() {
        SiteStub.start();
        SiteStub.reset();
    }

    @Test
    public void newerVersionOffersDownload() {
        SiteStub.setLatest(9, "9.0", "Big news", URL);
        MainActivity activity = launch();
        assertTrue(Await.until(() -> dialogOf(activity) != null));
        AlertDialog dialog = dialogOf(activity);
        assertTrue(String.valueOf(shadowOf(dialog).getTitle()).contains("9.0"));
        assertEquals("Big news", String.valueOf(shadowOf(dialog).getMessage()));

        ShadowActivity shadow = shadowOf(activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the splash the stand-in serves may start first
        assertTrue(Await.until(() -> {
            Intent next = shadow.getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && URL.equals(next.getDataString());
        }));
    }

    @Test
    public void sameVersionShowsNothingAndSendsVersionAndDevice() {
        SiteStub.setLatest(1, "1.0", "same", URL);
        MainActivity activity = launch();
        assertTrue(Await.until(() -> updateQuery() != null));
        Await.idleFor(500);
        assertNull(dialogOf(activity));
        assertEquals("version=1&device=" + ActivityHelper.getHost(activity), updateQuery());
    }

    @Test
    public void serverDownShowsNothing() {
        SiteStub.stop();
        MainActivity activity = launch();
        Await.idleFor(1500);
        assertNull(dialogOf(activity));
        assertFalse(activity.isFinishing());
    }

    private static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** The dialog shown over this activity: a late answer to an earlier test's check may show one over its own. */
    private static AlertDialog dialogOf(MainActivity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) return (AlertDialog) dialog;
        }
        return null;
    }

    private static String updateQuery() {
        for (Map<String, String> request : SiteStub.requests()) {
            if ("/api/app/update/".equals(request.get("path"))) return request.get("query");
        }
        return null;
    }
}
