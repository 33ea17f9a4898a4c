package app.core;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantatec.msapk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/** The Install list: all scanned files in items, the ones matching the search in shown. */
public final class AppListAdapter extends RecyclerView.Adapter<FileViewHolder> {
    public final RefreshCallback callback;
    public ArrayList<File> items = new ArrayList<>();
    public final ArrayList<File> shown = new ArrayList<>();
    // Loaded icons and version labels by path, so a rebound row is not read again.
    public final HashMap<String, Bitmap> icons = new HashMap<>();
    public final HashMap<String, String> versions = new HashMap<>();

    public AppListAdapter(RefreshCallback callback) {
        this.callback = callback;
    }

    /** The file name without its extension, e.g. "Game.xapk" gives "Game". */
    public static String labelFromFileName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** "1.2 (12)"; blank without a name and code, a leading space without a name. */
    public static String formatVersion(String versionName, String versionCode) {
        return (versionName == null ? "" : versionName)
                + (versionCode == null || versionCode.length() == 0 ? "" : " (" + versionCode + ")");
    }

    /** Keeps the rows whose label contains query, case-insensitively. */
    public final void filter(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (File file : items) {
            if (labelFromFileName(file.getName()).toLowerCase(Locale.ROOT).contains(q)) shown.add(file);
        }
        notifyDataSetChanged();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileViewHolder holder = new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
        holder.itemView.setOnClickListener(callback);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        File file = shown.get(position);
        String path = file.getAbsolutePath();
        holder.itemView.setTag(path);
        holder.label.setText(labelFromFileName(file.getName()));
        Bitmap icon = icons.get(path);
        if (icon != null) holder.icon.setImageBitmap(icon);
        else holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        String version = versions.get(path);
        holder.version.setText(version == null ? " " : version);
        if (version == null) {
            // 48dp icons with corners a fifth of their side, as the row lays them out.
            int size = Math.round(48 * holder.itemView.getResources().getDisplayMetrics().density);
            // Started once the row is attached, so that the loader's post on the row reaches the main thread.
            holder.itemView.post(() -> ApkUtils.runInBackground(new ThumbnailLoader(this, holder, file, path, size, 0.2f)));
        }
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}
