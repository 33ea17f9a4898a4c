/*
 * Holds an optional cancellation cause. The two shared instances are built once at class load,
 * both without a cause, except when BuildFlags.debug is set, in which case both stay null.
 */
package app.core;

import java.util.concurrent.CancellationException;

public final class CompletionState {
   public static CompletionState CANCELLED;
   public static CompletionState NOT_CANCELLED;
   public final Throwable cause;

   static {
      if (BuildFlags.debug) {
         NOT_CANCELLED = null;
         CANCELLED = null;
      } else {
         NOT_CANCELLED = new CompletionState(false, (CancellationException)null);
         CANCELLED = new CompletionState(true, (CancellationException)null);
      }

   }

   public CompletionState(boolean cancelled, CancellationException cause) {
      this.cause = cause;
   }
}
