/*
 * Pairs a compat delegate with the one platform delegate object it installs on views.
 */
package app.core;

import android.view.View;

/**
 * A compat accessibility delegate; delegate is the platform delegate it installs on a view.
 */
public final class AccessibilityDelegateCompat {
    /**
     * Made once per instance, so every view given this compat delegate gets the same platform
     * object.
     */
    public final View.AccessibilityDelegate delegate = new DefaultDelegateMarker();
}
