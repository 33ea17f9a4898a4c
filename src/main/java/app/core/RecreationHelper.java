/*
 * Looks up a hidden ActivityThread method by reflection once, when the class loads, in two
 * overloads, and keeps each as an accessible Method.
 */
package app.core;

import android.os.IBinder;

import java.lang.reflect.Method;

/** ActivityThread.performStopActivity, with and without its reason argument; null where a platform lacks it. */
public final class RecreationHelper {
    public static final Method performStopWithReason = find(IBinder.class, boolean.class, String.class);
    public static final Method performStop = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... parameters) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameters);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            // Any failure, in finding the class, the method or making it accessible, gives null,
            // so callers must check each field before they invoke it.
            return null;
        }
    }
}
