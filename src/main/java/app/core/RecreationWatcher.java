/*
 * An abstract base that adds one untyped field, currentActivity, for subclasses to set and read
 * from their callbacks.
 */
package app.core;

import android.app.Application;

/** Lifecycle callbacks that watch the activity being recreated; subclasses supply the callbacks. */
public abstract class RecreationWatcher implements Application.ActivityLifecycleCallbacks {
    public Object currentActivity;
}
