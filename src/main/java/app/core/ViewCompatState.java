/*
 * A static field that stays null until code assigns a map, so readers must check it.
 */
package app.core;

import java.util.WeakHashMap;

public abstract class ViewCompatState {
    /**
     * Per-view animators, weakly keyed.
     */
    public static WeakHashMap animatorMap;
}
