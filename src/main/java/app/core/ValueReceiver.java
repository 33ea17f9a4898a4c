/*
 * A callback with one method that takes one untyped value.
 */
package app.core;

public interface ValueReceiver {
    void receive(Object value);
}
