/*
 * Stores an optional MenuCallback; the field starts null until something sets it.
 */
package app.core;

/** A menu; callback, when set, hears of its mode changes. */
public final class MenuModel {
    public MenuCallback callback;
}
