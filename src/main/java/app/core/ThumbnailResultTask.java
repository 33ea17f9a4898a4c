/*
 * A runnable that carries one row's loaded result. It fills the adapter's per-path caches before
 * it checks the row, so the result is kept even when the row now shows another file.
 */
package app.core;

import android.graphics.Bitmap;

/** On the main thread: keeps a loaded icon and version label, and shows them if the row still shows that path. */
public final class ThumbnailResultTask implements Runnable {
    public final AppListAdapter adapter;
    public final Bitmap icon;
    public final String path;
    public final String versionLabel;
    public final FileViewHolder holder;

    public ThumbnailResultTask(AppListAdapter adapter, Bitmap icon, String path, String versionLabel, FileViewHolder holder) {
        this.adapter = adapter;
        this.icon = icon;
        this.path = path;
        this.versionLabel = versionLabel;
        this.holder = holder;
    }

    public void run() {
        // A null icon is not cached, but the version label always is.
        if (icon != null) adapter.icons.put(path, icon);
        adapter.versions.put(path, versionLabel);
        // A recycled row may show another file by now.
        if (!path.equals(holder.itemView.getTag())) return;
        if (icon != null) holder.icon.setImageBitmap(icon);
        holder.version.setText(versionLabel);
    }
}
