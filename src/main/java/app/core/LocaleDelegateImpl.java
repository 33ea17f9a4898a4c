/*
 * Binds a delegate to its context. It registers itself in the shared activeDelegates set only
 * through a weak reference, so the set never keeps it alive.
 */
package app.core;

import android.content.Context;

import java.lang.ref.WeakReference;

/** A delegate bound to one context; it registers itself among the live delegates. */
public final class LocaleDelegateImpl extends LocaleDelegate {
    public final Context context;

    public LocaleDelegateImpl(Context context) {
        this.context = context;
        activeDelegates.add(new WeakReference<>(this));
    }
}
