/*
 * Base for work run when an action bar animation ends; each instance keeps the kind number it was
 * built with.
 */
package app.core;

/**
 * Work run when an action bar animation ends.
 */
public abstract class ActionBarTask {
    public final int kind;

    public ActionBarTask(int kind) {
        this.kind = kind;
    }

    public abstract void onAnimationEnd();
}
