/*
 * Background job that reads a package file's version and icon for one list row and posts them back
 * to the row's view. The file name picks the reader: .msx files use ApkUtils.readMsx, .apk files
 * go through the PackageManager archive parser, and every other name is parsed as an XapkPackage.
 * A ThumbnailResultTask posted to the holder's content view delivers the result with the path,
 * adapter and holder, so the UI is updated on its own thread.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Locale;

public final class ThumbnailLoader implements Runnable {
    public final AppListAdapter listener;
    public final FileViewHolder host;
    public final File file;
    public final String path;
    public final int size;
    public final float scale;

    public ThumbnailLoader(AppListAdapter listener, FileViewHolder holder, final File file, String path, int size, float scale) {
        this.listener = listener;
        this.host = holder;
        this.file = file;
        this.path = path;
        this.size = size;
        this.scale = scale;
    }

    public void run() {
        String versionName = " ";

        String excluded = this.path;
        AppListAdapter adapter = this.listener;
        FileViewHolder target = this.host;
        Bitmap icon = null;

        try {
            // Locale.US makes the extension test case-insensitive, whatever the device locale.
            String fileName = this.file.getName().toLowerCase(Locale.US);
            boolean isMsx = fileName.endsWith(".msx");
            int thumbnailSize = this.size;
            float sourceScale = this.scale;
            if (isMsx) {
                MsxInfo info = ApkUtils.readMsx(this.file);
                versionName = AppListAdapter.formatVersion((String) info.versionName, (String) info.versionCode);
                byte[] iconBytes = (byte[]) info.iconBytes;
                // An empty icon array leaves icon null.
                if (iconBytes.length > 0) {
                    Bitmap decodedIcon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                    icon = ApkUtils.scaleIcon(decodedIcon, thumbnailSize, sourceScale);
                }
            }
            else if (!fileName.endsWith(".apk") || fileName.endsWith(".xapk") || fileName.endsWith(".apks")) {
                XapkPackage meta = XapkPackage.parse(this.file);
                versionName = AppListAdapter.formatVersion(meta.versionName, meta.versionCode);
                IconStream stream = meta.openIconStream();
                if (stream != null) {
                    Bitmap decodedIcon = BitmapFactory.decodeStream(stream);
                    // The stream is closed once it has been decoded.
                    stream.close();
                    icon = ApkUtils.scaleIcon(decodedIcon, thumbnailSize, sourceScale);
                }
            } else {
                PackageManager pm = target.itemView.getContext().getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(excluded, 0);
                if (packageInfo != null) {
                    versionName = AppListAdapter.formatVersion(packageInfo.versionName, Integer.toString(packageInfo.versionCode));
                    ApplicationInfo info = packageInfo.applicationInfo;
                    if (info != null) {
                        // Setting both source paths to the archive lets loadIcon read the icon
                        // from the uninstalled file.
                        info.sourceDir = excluded;
                        info.publicSourceDir = excluded;
                        Drawable drawable = info.loadIcon(pm);
                        // A size of zero or less skips the icon. Otherwise the drawable is first
                        // rendered into a square bitmap of that size.
                        if (drawable != null && thumbnailSize > 0) {
                            Bitmap scaled = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(scaled);
                            drawable.setBounds(0, 0, thumbnailSize, thumbnailSize);
                            drawable.draw(canvas);
                            icon = ApkUtils.scaleIcon(scaled, thumbnailSize, sourceScale);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Any failure leaves a blank label, and an icon set before the failure is kept.
            versionName = " ";
        }

        // For example, a trimmed version of "1.2" becomes the fixed prefix followed by "1.2"; a
        // null or blank version becomes a single space.
        if (versionName == null || versionName.trim().length() == 0) {
            versionName = " ";
        } else {
            versionName = "\u7248\u672c " + versionName.trim();
        }

        final String finalVersionName = versionName;
        target.contentView.post(new ThumbnailResultTask(adapter, icon, excluded, finalVersionName, target));
    }
}
