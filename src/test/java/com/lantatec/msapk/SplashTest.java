package com.lantatec.msapk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @BeforeClass
    public static void startStub() {
        SiteStub.start();
    }

    @Before
    public void reset() {
        SiteStub.reset();
        // No permission request among the started activities
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ActivityController<MainActivity> main() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lantatec.msapk");
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    private static String label(SplashActivity s) {
        return ((TextView) s.findViewById(R.id.splash_skip)).getText().toString();
    }

    /** A served 3 s splash starts at launch with the served image, counts 3, 2, 1 and closes by itself. */
    @Test
    public void servedSplashCountsDownAndCloses() {
        SiteStub.setSplash(3, "");
        MainActivity a = main().setup().get();
        assertTrue(Await.until(() -> a.splashLaunched));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        Bitmap image = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.splash_image)).getDrawable()).getBitmap();
        assertEquals(90, image.getWidth());
        assertEquals(160, image.getHeight());
        for (int left = 3; left > 0; left--) {
            assertEquals(s.getString(R.string.splash_skip, left), label(s));
            assertFalse(s.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(s.isFinishing());
        assertTrue(Await.until(() -> SiteStub.events().contains("show")));
    }

    /** Fetched before the first resume, the splash waits for onResume. */
    @Test
    public void splashWaitsForResume() {
        ActivityController<MainActivity> c = main().create().start();
        MainActivity a = c.get();
        assertTrue(Await.until(() -> a.splashBitmap != null));
        assertNull(shadowOf(a).getNextStartedActivity());
        c.resume();
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Skip label, image and back each close the splash at once and report "skip"; without a bitmap it just closes. */
    @Test
    public void skipAndBackCloseAtOnce() {
        for (int way = 0; way < 3; way++) {
            SplashActivity.splashBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            SplashActivity.splashSeconds = 3;
            SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
            if (way == 2) s.onBackPressed();
            else s.findViewById(way == 0 ? R.id.splash_skip : R.id.splash_image).performClick();
            assertTrue(s.isFinishing());
        }
        assertTrue(Await.until(() -> Collections.frequency(SiteStub.events(), "skip") == 3));
        SplashActivity.splashBitmap = null;
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
    }

    /** No splash served: the app starts none. */
    @Test
    public void noSplashServedStartsNone() {
        SiteStub.clearSplash();
        MainActivity a = main().setup().get();
        assertTrue(Await.until(() -> SiteStub.requests().stream().anyMatch(r -> r.get("path").equals("/api/app/splash/"))));
        Await.idleFor(500);
        assertFalse(a.splashLaunched);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
