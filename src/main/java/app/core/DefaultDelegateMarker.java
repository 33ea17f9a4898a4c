package app.core;

import android.view.View;

/**
 * The platform delegate an AccessibilityDelegateCompat installs: a view holding one has the
 * default compat delegate.
 */
public final class DefaultDelegateMarker extends View.AccessibilityDelegate {
}
