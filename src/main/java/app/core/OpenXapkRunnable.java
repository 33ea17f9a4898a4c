/*
 * Loads an XAPK or plain APK's details on a worker thread, then publishes them to XapkActivity on
 * the UI thread. Parsing and icon decoding come first, and any exception there posts
 * ActivityAction kind 0 and stops. Name, version and package come from the parsed bundle, or for a
 * plain APK from PackageManager's archive info. A blank label is then replaced. An
 * installed-version check follows, and one UI lambda stores the package, fills the card, and may
 * switch the button to open the installed app.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatec.msapk.R;
import com.lantatec.msapk.XapkActivity;

import java.io.File;
import java.util.Locale;

/**
 * Kind 1: parses activity.apkFile off the UI thread, then fills the review card and runs after (when
 * given); a file that does not parse closes the screen.
 */
public final class OpenXapkRunnable implements Runnable {
    public final XapkActivity activity;
    public final Runnable after;
    public final int kind;

    public OpenXapkRunnable(XapkActivity activity, Runnable after, int kind) {
        this.activity = activity;
        this.after = after;
        this.kind = kind;
    }

    @Override
    public void run() {
        final XapkActivity activity = this.activity;
        final File file = activity.apkFile;
        final XapkPackage pkg;
        Bitmap iconBitmap = null;
        String name;
        String versionName;
        String versionCode;
        String packageName;
        try {
            // Parsing and the icon steps share one try, so an exception from opening or closing
            // the icon stream also counts as an unusable file.
            pkg = XapkPackage.parse(file);
            IconStream icon = pkg.openIconStream();
            if (icon != null) {
                iconBitmap = BitmapFactory.decodeStream(icon);
                // Closing the IconStream also closes the ZipFile behind it.
                icon.close();
            }
        } catch (Exception e) {
            activity.runOnUiThread(new ActivityAction(activity, 0));
            return;
        }
        PackageManager pm = activity.getPackageManager();
        // For a bundle, the values parsed from the package are used as they are.
        if (pkg.bundle) {
            name = pkg.name;
            versionName = pkg.versionName;
            versionCode = pkg.versionCode;
            packageName = pkg.packageName;
        } else {
            // a plain .apk: label, version and package come from the archive itself
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
            // name starts empty, so an unreadable archive falls through to the file-name label
            // below.
            name = "";
            versionName = archive != null ? archive.versionName : "";
            versionCode = archive != null ? Integer.toString(archive.versionCode) : "";
            packageName = archive != null ? archive.packageName : "";
            if (archive != null && archive.applicationInfo != null) {
                // An uninstalled archive has no source path for loadLabel to read resources from,
                // so both paths are pointed at the file to let the real label load.
                archive.applicationInfo.sourceDir = file.getAbsolutePath();
                archive.applicationInfo.publicSourceDir = file.getAbsolutePath();
                name = archive.applicationInfo.loadLabel(pm).toString();
            }
        }
        // the parser falls back to the bare file name; a readable label is made from it instead
        if (name == null || name.trim().length() == 0 || name.equals(file.getName())) {
            // A null name from the bundle is replaced the same way as a blank one or one equal to
            // the file name.
            name = AppListAdapter.labelFromFileName(file.getName());
        }
        // installed at this very version code: the button opens it instead
        boolean installed = false;
        // With no package name there is nothing to look up, so installed stays false.
        if (packageName != null && packageName.length() > 0) {
            try {
                // Only an exact version code match counts, compared as decimal text. An older or
                // newer installed build leaves the install button unchanged.
                installed = Integer.toString(pm.getPackageInfo(packageName, 0).versionCode).equals(versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        final String label = name;
        final String version = AppListAdapter.formatVersion(versionName, versionCode).trim();
        // null means not installed at this version; the lambda tests this instead of a separate
        // flag.
        final String installedPackage = installed ? packageName : null;
        // Locals are copied into finals because the lambda can only capture effectively final
        // values.
        final Bitmap iconSource = iconBitmap;
        activity.runOnUiThread(() -> {
            // payload is set first on the UI thread, so code that runs later there, including
            // after, sees the parsed package.
            activity.payload = pkg;
            ((TextView) activity.findViewById(R.id.tv_label)).setText(label);
            ((TextView) activity.findViewById(R.id.tv_version)).setText(version);
            ((TextView) activity.findViewById(R.id.tv_size)).setText(
                    String.format(Locale.US, "%.2f MB", pkg.totalSize / 1024.0 / 1024.0));
            // 96 dp square with a quarter-side corner radius, as the .msx card
            int side = Math.round(96F * activity.getResources().getDisplayMetrics().density);
            // For example, density 2.0 gives a side of 192 px and a corner radius of 48 px.
            Bitmap rounded = ApkUtils.roundCorners(iconSource, side, side * 14F / 56F);
            // A null result leaves the layout's own icon in place.
            if (rounded != null) ((ImageView) activity.findViewById(R.id.icon)).setImageBitmap(rounded);
            if (installedPackage != null) {
                // Only in this case are counter and label changed; label then holds the installed
                // package name.
                activity.counter = 2;
                activity.label = installedPackage;
                ((TextView) activity.findViewById(R.id.btn_install)).setText("打开");
            }
            // The action row appears only once every field is filled, and after runs last, on the
            // finished card.
            activity.showActionRow();
            if (after != null) after.run();
        });
    }
}
