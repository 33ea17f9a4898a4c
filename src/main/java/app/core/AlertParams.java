/*
 * A mutable bag of dialog inputs that callers fill in before a dialog is built; only the context
 * and its inflater are fixed at construction.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What a dialog is built from; JsonReader.createDialog reads it.
 */
public final class AlertParams {
    public final Context context;
    public final LayoutInflater inflater;
    public CharSequence title;
    public Drawable icon;
    public View customView;
    public ListAdapter adapter;
    public boolean isSingleChoice;
    /**
     * -1 means no item is preselected.
     */
    public int checkedItem = -1;
    /**
     * Told the position of a tapped list item.
     */
    public DialogInterface.OnClickListener onItemClickListener;
    public DialogInterface.OnKeyListener onKeyListener;

    public AlertParams(Context context) {
        this.context = context;
        // The inflater is taken once from the same context, so views inflated from it use that
        // context's theme.
        this.inflater = LayoutInflater.from(context);
    }
}
