/*
 * One click listener class serves three kinds of button, and kind picks how target is cast and
 * used on each click.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

import com.lantatec.msapk.MainActivity;

/** Kind 0 dismisses the Dialog target, 1 asks the MainActivity target for storage access, 2 runs the Runnable target. */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                ((Dialog) target).dismiss();
                break;
            case 1:
                ((MainActivity) target).requestStoragePermission();
                break;
            // Any kind other than 0 or 1, not just 2, casts target to Runnable; a target of the
            // wrong type for its kind throws ClassCastException on click.
            default:
                ((Runnable) target).run();
        }
    }
}
