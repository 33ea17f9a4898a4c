/*
 * A Robolectric test that runs the real start path instead of asserting. It starts SiteStub,
 * grants storage permissions, builds MainActivity from the launcher intent, waits, then prints the
 * screen and saves it as a PNG. The optional file step does the same for XapkActivity. The target
 * folder must already exist, or the file cannot be written.
 */
package com.lantatec.msapk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.SiteStub;

/**
 * The README's start command: launches the app as a user would, with the site's stand-in up, prints
 * the screen's visible texts and saves it as a PNG under target/; given -Dapp.file it then opens that
 * file as a file manager's VIEW intent would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        SiteStub.start();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before launch, so the activity sees them as already held on
        // its first check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Uses the launcher intent that the package manager resolves, so the activity starts the
        // way it would from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Await.idleFor(2000) gives posted work time to run before the screen is read.
        Await.idleFor(2000);
        show(main, "main");
        // The default is empty, so the file step runs only when -Dapp.file is given.
        String path = System.getProperty("app.file", "");
        if (path.length() > 0) {
            // The path is made absolute first, so a relative path resolves against the working
            // directory before it becomes a file URI.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path).getAbsoluteFile()));
            Activity xapk = Robolectric.buildActivity(XapkActivity.class, view).setup().get();
            Await.idleFor(2000);
            show(xapk, "xapk");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        // A root that has not been laid out measures 0, so 1080 by 1920 is used to give
        // createBitmap a positive size.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A TextView prints its text, an empty EditText prints its hint in brackets, and any
            // other empty view prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (shown.length() > 0) System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so the output is a depth-first dump from the
            // root down.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
