/*
 * Concrete HelperBase that adds no behaviour of its own.
 */
package app.core;

public final class DefaultHelper extends HelperBase {
}
