/*
 * A platform Dialog whose theme is resolved before construction, with a Controller made right
 * after super that reads list item layouts from that theme. Apart from those layouts, the
 * Controller only holds state: title, icon, custom view, adapter and checked item are public
 * fields that other code fills in and reads.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantatec.msapk.R;

/**
 * A dialog whose title, icon, custom view and list are held by its controller.
 */
public final class AlertDialog extends Dialog {
    public final Controller controller;

    public AlertDialog(Context context, int theme) {
        // The theme must be resolved before super runs, because the dialog's context is built from
        // it and the controller then reads its styles through that context.
        super(context, resolveDialogTheme(context, theme));
        controller = new Controller(this);
    }

    /**
     * A full resource id (package byte set) is used as is; anything else gives the theme's
     * alertDialogTheme.
     */
    public static int resolveDialogTheme(Context context, int theme) {
        // The top byte is the package id: 0x7f0e0012 has 0x7f and is used as is, while 0 or any
        // value below 0x01000000 falls back to the theme attribute.
        if ((theme >>> 24 & 0xff) >= 1) {
            return theme;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogTheme, value, true);
        // When the theme has no alertDialogTheme, resourceId stays 0.
        return value.resourceId;
    }

    public static final class Controller {
        public final AlertDialog dialog;
        public CharSequence title;
        public TextView titleView;
        public Drawable icon;
        public int iconId;
        public ImageView iconView;
        public View customView;
        public ListAdapter adapter;
        /**
         * -1 means no item is checked.
         */
        public int checkedItem = -1;
        public ListView listView;
        /**
         * List layouts from the dialog theme's alertDialogStyle.
         */
        public final int listLayout;
        public final int multiChoiceItemLayout;
        public final int singleChoiceItemLayout;

        public Controller(AlertDialog dialog) {
            this.dialog = dialog;
            // With no attribute set and no default style resource, the values come only from the
            // style that alertDialogStyle points to in the dialog's theme.
            TypedArray a = dialog.getContext().obtainStyledAttributes(null, R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
            // A layout the style does not define reads as 0.
            listLayout = a.getResourceId(R.styleable.AlertDialog_listLayout, 0);
            multiChoiceItemLayout = a.getResourceId(R.styleable.AlertDialog_multiChoiceItemLayout, 0);
            singleChoiceItemLayout = a.getResourceId(R.styleable.AlertDialog_singleChoiceItemLayout, 0);
            // The TypedArray is recycled once all three ids are read; it must not be read after
            // this.
            a.recycle();
        }
    }
}
