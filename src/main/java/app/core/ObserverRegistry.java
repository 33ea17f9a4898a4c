/*
 * Indexes reflective observer methods by the event type they handle and invokes them on a target
 * object. The constructor inverts the method-to-type map into per-type lists, and dispatchEvent
 * calls one such list.
 */
package app.core;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ObserverRegistry {
    /**
     * Holds the map passed in, keyed by method.
     */
    public final Map<ObserverMethod, EventType> observers;
    public final HashMap<EventType, List<ObserverMethod>> methodsByObserver;

    public ObserverRegistry(HashMap<ObserverMethod, EventType> observers) {
        this.observers = observers;
        methodsByObserver = new HashMap<>();
        // Group reflective method handles by their observed base
        for (Map.Entry<ObserverMethod, EventType> entry : observers.entrySet()) {
            EventType base = entry.getValue();
            List<ObserverMethod> methods = methodsByObserver.get(base);
            if (methods == null) {
                methods = new ArrayList<>();
                methodsByObserver.put(base, methods);
            }
            // List order follows HashMap iteration, so it is not defined.
            methods.add(entry.getKey());
        }
    }

    public static void dispatchEvent(List<ObserverMethod> methods, EventSource event, EventType base,
                              Object target) {
        // A type with no registered methods arrives as null and dispatch does nothing.
        if (methods == null) return;
        // Methods are invoked from last to first.
        for (int i = methods.size() - 1; i >= 0; --i) {
            ObserverMethod observerMethod = methods.get(i);
            try {
                // callType tells how many arguments the observer method takes
                switch (observerMethod.callType) {
                    case 0:
                        observerMethod.method.invoke(target);
                        break;
                    case 1:
                        observerMethod.method.invoke(target, event);
                        break;
                    case 2:
                        observerMethod.method.invoke(target, event, base);
                        break;
                    // Any other callType is skipped without error.
                    default:
                        break;
                }
            } catch (InvocationTargetException e) {
                // The observer's own exception becomes the cause, so callers do not see the
                // reflection wrapper. The first failure stops the remaining calls.
                throw new RuntimeException("Failed to call observer method", e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
