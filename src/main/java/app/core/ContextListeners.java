package app.core;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the currently registered listeners and the currently available context.
 */
public final class ContextListeners {

  /**
   * Volatile, so a context set on one thread is visible to others without locking.
   */
  public volatile Context context;
  public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
}
