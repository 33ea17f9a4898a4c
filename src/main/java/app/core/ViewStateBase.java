/*
 * Empty abstract subclass of ActivityHelper that adds no members.
 */
package app.core;

public abstract class ViewStateBase extends ActivityHelper {
}
