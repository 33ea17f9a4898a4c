package app.core;

/** Whatever has a lifecycle that observers follow. */
public interface LifecycleProvider {
}
