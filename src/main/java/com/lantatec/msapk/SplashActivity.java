/*
 * Shows a one-shot splash image with a skip counter. MainActivity fills the static fields before
 * starting it. onCreate takes the bitmap and clears the static field, so a recreated instance
 * finds nothing and finishes at once. The countdown first runs one second after creation; both
 * back and onDestroy remove every pending callback.
 */
package com.lantatec.msapk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ApkUtils;
import app.core.BaseActivity;
import app.core.CountdownRunnable;
import app.core.SplashClickListener;

public class SplashActivity extends BaseActivity {
    public static Bitmap splashBitmap;
    public static int splashSeconds;
    public static String splashLabel = "";
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CountdownRunnable countdownTask = new CountdownRunnable(9, this);
    public String skipLabel = "";
    public int secondsLeft;
    /**
     * Stops a second back press from finishing again.
     */
    public boolean finishing;

    @Override
    public final void onBackPressed() {
        // The skip event is reported on every back press, before the already-finishing check.
        ApkUtils.reportEvent("skip");
        if (finishing || isFinishing()) return;
        finishing = true;
        handler.removeCallbacksAndMessages(null);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = splashBitmap;
        splashBitmap = null;
        if (bitmap == null) {
            finish();
            return;
        }
        skipLabel = splashLabel;
        secondsLeft = splashSeconds;
        setContentView(R.layout.activity_splash);
        ImageView imageView = findViewById(R.id.splash_image);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new SplashClickListener(this, 0));
        TextView skip = findViewById(R.id.splash_skip);
        skip.setVisibility(View.VISIBLE);
        // The label shows the starting seconds, such as 3 when MainActivity substituted its
        // default.
        skip.setText(getString(R.string.splash_skip, secondsLeft));
        findViewById(R.id.splash_skip).setOnClickListener(new SplashClickListener(this, 1));
        ApkUtils.reportEvent("show");
        handler.postDelayed(countdownTask, 1000);
    }

    @Override
    public final void onDestroy() {
        // Clears the countdown and any other posted work, so nothing runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
