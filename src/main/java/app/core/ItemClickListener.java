/*
 * Bridges an AdapterView tap to the dialog-style listener held in AlertParams, which receives the
 * dialog and the item position.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes a tapped list item to the dialog's listener; a list that is not single-choice then
 * closes the dialog.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertParams params;
    public final AlertDialog.Controller alert;

    public ItemClickListener(AlertParams params, AlertDialog.Controller alert) {
        this.params = params;
        this.alert = alert;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // params.onItemClickListener must be set before this is installed. The listener runs
        // before dismissal, so it still sees the dialog open. The row id is not passed on.
        params.onItemClickListener.onClick(alert.dialog, position);
        if (!params.isSingleChoice) {
            alert.dialog.dismiss();
        }
    }
}
