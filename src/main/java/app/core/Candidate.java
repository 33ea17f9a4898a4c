package app.core;

/** A value a Predicate tests. */
public interface Candidate {
}
