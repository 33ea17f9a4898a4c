/*
 * Keeps one view property through the framework on newer platforms. On older ones it uses a view
 * tag and sends the accessibility change by hand. The constructor fixes the tag key, value type,
 * event type and cut-off level.
 */
package app.core;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

/**
 * A view property kept by the platform from frameworkMinSdk on and in view tag tagKey before,
 * where a change is reported with contentChangeType. Kind 1 (the only one) is the accessibility
 * pane title.
 */
public final class ViewTagSetter {
    public final int tagKey;
    public final Class type;
    public final int contentChangeType;
    public final int frameworkMinSdk;
    public final int kind;

    public ViewTagSetter(int tagKey, Class type, int contentChangeType, int frameworkMinSdk, int kind) {
        this.tagKey = tagKey;
        this.type = type;
        this.contentChangeType = contentChangeType;
        this.frameworkMinSdk = frameworkMinSdk;
        this.kind = kind;
    }

    public void set(View view, Object value) {
        if (Build.VERSION.SDK_INT >= frameworkMinSdk) {
            // The framework path returns here without touching the tag or sending an event itself.
            view.setAccessibilityPaneTitle((CharSequence) value);
            return;
        }
        Object old = view.getTag(tagKey);
        // An old tag of the wrong type counts as null, and the event fires only when the text
        // really changes, so setting "A" twice tags it and reports it once.
        if (!TextUtils.equals(type.isInstance(old) ? (CharSequence) old : null, (CharSequence) value)) {
            view.setTag(tagKey, value);
            ViewCompat.notifyContentChanged(view, contentChangeType);
        }
    }
}
