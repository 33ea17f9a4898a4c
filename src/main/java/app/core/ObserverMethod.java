/*
 * Pairs a reflected observer method with its call type. The method is made accessible at
 * construction, so later calls work even when it is not public.
 */
package app.core;

import java.lang.reflect.Method;

/** An observer's method and how many arguments it takes (callType 0, 1 or 2). */
public final class ObserverMethod {
    public final int callType;
    public final Method method;

    public ObserverMethod(int callType, Method method) {
        this.callType = callType;
        this.method = method;
        method.setAccessible(true);
    }
}
