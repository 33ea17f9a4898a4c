package app.core;

/**
 * Hears the start, end and cancel of a view animation.
 */
public interface ActionModeCallback2 {
    void onAnimationStart();

    void onAnimationEnd();

    void onAnimationCancel();
}
