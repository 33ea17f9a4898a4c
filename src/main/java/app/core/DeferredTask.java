/*
 * Wraps a TypefaceApplier in a Runnable that passes the applier's holder's current typeface back
 * into that same applier when run.
 */
package app.core;

/**
 * Kind 6 (the only one) applies the holder's typeface through a TypefaceApplier on the thread
 * that runs it, which scheduleApply makes the main thread.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final TypefaceApplier applier;

    public DeferredTask(int kind, TypefaceApplier applier) {
        this.kind = kind;
        this.applier = applier;
    }

    @Override
    public void run() {
        // The typeface is read when the task runs, not when it is built, so a later change to
        // holder.typeface is what gets applied.
        applier.applyTypeface(applier.holder.typeface);
    }
}
