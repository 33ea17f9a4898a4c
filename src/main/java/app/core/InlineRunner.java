/*
 * Runs each task synchronously inside execute, so the task's exceptions reach the caller of
 * execute.
 */
package app.core;

import java.util.concurrent.Executor;

/** Executor that runs each task at once on the calling thread. */
public final class InlineRunner implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
