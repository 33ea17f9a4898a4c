/*
 * Single-method test that accepts or rejects a Candidate value.
 */
package app.core;

public interface Predicate {
    boolean test(Candidate value);
}
