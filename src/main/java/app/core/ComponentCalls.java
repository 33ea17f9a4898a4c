/*
 * One static dispatch step per component: only a Runnable gets a reaction, and a null component
 * fails the instanceof test and is skipped.
 */
package app.core;

public final class ComponentCalls {
    /** Tells one held component that an event arrived: a Runnable component is run, others are skipped. */
    public static void handle(Object component) {
        if (component instanceof Runnable) ((Runnable) component).run();
    }
}
