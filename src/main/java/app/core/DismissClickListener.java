/*
 * Gives a card a click handler that does nothing. Setting any OnClickListener makes the view
 * clickable, and that is what stops the click from passing through to the scrim behind it.
 */
package app.core;

import android.view.View;

/**
 * Set on a card inside a scrim that closes on a click (kind 0 the guide card, kind 1 the XAPK
 * dialog): being clickable, the card takes the click so it never reaches the scrim.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Nothing to do: consuming the click is the whole job.
    }
}
