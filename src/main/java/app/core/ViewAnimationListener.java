/*
 * Three callbacks with no arguments, and an implementer must define all three.
 */
package app.core;

/**
 * Hears the start, end and cancel of a view animation.
 */
public interface ViewAnimationListener {
    void onAnimationStart();

    void onAnimationEnd();

    void onAnimationCancel();
}
