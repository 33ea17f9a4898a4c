/*
 * Looks up a row's child views once when the holder is built, so binding can reuse them instead of
 * searching the row each time.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantatec.msapk.R;

/** One row of the Install list; the row's tag holds the path it shows. */
public final class FileViewHolder extends RecyclerView.ViewHolder {
    public final View contentView;
    public final ImageView icon;
    public final TextView label;
    public final TextView version;

    public FileViewHolder(View view) {
        super(view);
        // contentView is the inner app_row view, not itemView. Each lookup yields null if the
        // inflated layout lacks that id.
        contentView = view.findViewById(R.id.app_row);
        icon = view.findViewById(R.id.app_icon);
        label = view.findViewById(R.id.app_label);
        version = view.findViewById(R.id.app_version);
    }
}
