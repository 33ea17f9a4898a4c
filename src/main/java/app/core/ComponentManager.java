/*
 * Holds the event components in a list guarded by its own lock and hands out copies for walking.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/** Holds the components that events are forwarded to. */
public final class ComponentManager {
    public final Store store = new Store();

    public static final class Store {
        public final ArrayList<Object> items = new ArrayList<>();

        /** A copy, so components may be added or removed while the copy is walked. */
        public List<Object> all() {
            // The copy is made under the lock on items, so code that changes items must take the
            // same lock for the copy to be consistent.
            synchronized (items) {
                return new ArrayList<>(items);
            }
        }
    }
}
