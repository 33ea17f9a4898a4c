/*
 * One constant that code can test before debug-only work; because it is false, such branches never
 * run.
 */
package app.core;

/** Release build: debug-only paths stay off. */
public final class BuildFlags {
    public static final boolean debug = false;
}
