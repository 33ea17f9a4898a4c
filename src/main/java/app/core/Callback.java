/*
 * Single-method sink that receives one untyped value from its caller.
 */
package app.core;

public interface Callback {
   void accept(Object value);
}
