/*
 * Checks MainActivity's floating guide button. Its visibility, position and collapsed state follow
 * the guide settings served by SiteStub and are kept in the ms_guide preferences. Before each test
 * SiteStub is reset, its splash cleared and setLatest called with version code 1. launch lays the
 * window out at 480 by 800 so the button has real sizes and positions. Touches are sent as
 * synthetic MotionEvents, and the main looper is idled after each one so that posted snaps and
 * saves have run before the assertions.
 */
package com.lantatec.msapk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class GuideButtonTest {
    @BeforeClass
    public static void startStub() {
        SiteStub.start();
    }

    @Before
    public void reset() {
        SiteStub.reset();
        SiteStub.clearSplash();
        SiteStub.setLatest(1, "1.0", "", "");
    }

    private static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lantatec.msapk");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View decor = a.getWindow().getDecorView();
        // Without this measure and layout pass, getWidth and getX stay at zero and no side or snap
        // position could be checked.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return a;
    }

    /** Touches the button: down at (100, 100), moved by dx, then up. */
    private static void touch(View ball, float dx) {
        // All three events share one time stamp. The move and the up land 20 px below the down,
        // and the move is skipped when dx is 0, so that call is a plain tap.
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        if (dx != 0) ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 120, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 120, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The served guide shows the button on Install only; drags snap or collapse it, taps expand it or open the dialog. */
    @Test
    public void guideButtonAndDialog() {
        SiteStub.setGuide(true, "Guide title", "<p>Guide body</p>");
        MainActivity a = launch();
        View ball = a.guideBall;
        // The guide arrives after background work, so the test waits for the button to show.
        assertTrue(Await.until(() -> ball.getVisibility() == View.VISIBLE));
        a.findViewById(R.id.tab_discover).performClick();
        assertEquals(View.GONE, ball.getVisibility());
        a.findViewById(R.id.tab_install).performClick();
        assertEquals(View.VISIBLE, ball.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        View parent = (View) ball.getParent();
        int w = parent.getWidth(), bw = ball.getWidth(), margin = a.dpToPx(12);
        assertTrue(w > 0 && bw > 0);
        // It starts on the right side, one 12 dp margin in from the edge: x = parent width -
        // button width - margin.
        assertEquals(w - bw - margin, ball.getX(), 0.5f);
        SharedPreferences prefs = a.getSharedPreferences("ms_guide", 0);

        // Dropped just left of the middle: snaps to the left side
        touch(ball, w / 2f - bw / 2f - 10 - ball.getX());
        assertEquals(margin, ball.getX(), 0.5f);
        assertFalse(a.guideCollapsed);
        assertEquals(margin, prefs.getInt("x", -1));
        // Dropped against the right edge: collapses there, partly past it
        touch(ball, w);
        assertEquals(w - a.dpToPx(18), ball.getX(), 0.5f);
        assertTrue(prefs.getBoolean("collapsed", false));
        assertEquals(Math.round(ball.getY()), prefs.getInt("y", -1));
        // A tap on it collapsed expands it on that side, without a dialog
        touch(ball, 0);
        assertEquals(w - bw - margin, ball.getX(), 0.5f);
        assertFalse(prefs.getBoolean("collapsed", true));
        assertNull(ShadowDialog.getLatestDialog());

        touch(ball, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Guide title", ((TextView) dialog.findViewById(R.id.guide_title)).getText().toString());
        WebView body = dialog.findViewById(R.id.guide_body);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>Guide body</p>"));
        // Clicks on the card keep the dialog open; only the scrim closes it.
        dialog.findViewById(R.id.guide_card).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.guide_scrim).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A guide switched off shows no button. */
    @Test
    public void guideOffShowsNoButton() {
        SiteStub.setGuide(false, "Guide title", "<p>Guide body</p>");
        MainActivity a = launch();
        SharedPreferences prefs = a.getSharedPreferences("ms_guide", 0);
        // Waits until the show key is stored, meaning the guide answer has been handled, then
        // idles once more before checking that the button stays hidden.
        assertTrue(Await.until(() -> prefs.contains("show")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.guideBall.getVisibility());
    }
}
