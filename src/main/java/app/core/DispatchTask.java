/*
 * Runnable that performs one deferred step selected by mode, with first and second as untyped
 * operands whose meaning each mode fixes. The steps are opening a pending overflow popup, tracking
 * or unregistering a RecreationWatcher, stopping an activity by reflection, applying a loaded
 * typeface, or passing a value to a Callback. Callers must pair each mode with operands of the
 * matching types, since every branch casts them unchecked.
 */
package app.core;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public final class DispatchTask implements Runnable {

    public final Object first;
    public final int mode;
    public final Object second;

    public DispatchTask(Object first, int mode, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    /**
     * The popup is stored in first and the presenter in second, the reverse of the parameter
     * order.
     */
    public DispatchTask(OverflowPresenter second, OverflowPopup first) {
        this.mode = 0;
        this.second = second;
        this.first = first;
    }

    public void run() {

        switch (mode) {
            case 0: {
                OverflowPresenter panel = (OverflowPresenter) second;
                MenuModel key = panel.menu;
                // The menu callback is told of the mode change before the popup is considered.
                if (key != null) {
                    MenuCallback func = key.callback;
                    if (func != null) {
                        func.onMenuModeChange(key);
                    }
                }
                View v = (View) panel.menuView;
                // The popup is only shown while the menu view is attached to a window; otherwise
                // it is dropped, but pendingOpen is still cleared.
                if (v != null && v.getWindowToken() != null) {
                    OverflowPopup request = (OverflowPopup) first;
                    if (!request.isShowing()) {
                        // A popup without an anchor is neither shown nor recorded.
                        if (request.anchor != null) {
                            request.show(0, 0, false, false);
                            panel.overflowPopup = request;
                        }
                    } else {
                        panel.overflowPopup = request;
                    }
                }
                panel.pendingOpen = null;
                break;
            }
            case 1: {
                ((RecreationWatcher) first).currentActivity = second;
                break;
            }
            case 2: {
                ((Application) first).unregisterActivityLifecycleCallbacks((RecreationWatcher) second);
                break;
            }
            case 3: {
                try {
                    Method method = RecreationHelper.performStopWithReason;
                    if (method != null) {
                        // The stop variant that takes a reason string is used when it was found;
                        // the shorter form is the fallback.
                        method.invoke(first, second, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        RecreationHelper.performStop
                                .invoke(first, second, Boolean.FALSE);
                    }
                    break;
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Subclasses and other messages are swallowed, and other throwables
                    // are logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                    break;
                } catch (Throwable th) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
                    break;
                }
            }
            case 4: {
                TypefaceApplier applier = (TypefaceApplier) ((FontCallbackHolder) first).callback;
                // Without a callback set, the typeface is dropped.
                if (applier != null) {
                    applier.applyTypeface((Typeface) second);
                    break;
                }
                break;
            }
            default: {
                ((Callback) first).accept(second);
                break;
            }
        }
    }
}
