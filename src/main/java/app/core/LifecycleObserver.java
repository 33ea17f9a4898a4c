/*
 * Receives each lifecycle event together with the provider that sent it.
 */
package app.core;

public interface LifecycleObserver {
    void onStateChanged(LifecycleProvider source, LifecycleEvent event);
}
