package app.core;

/** One entry that ResourceLoader reads from its resource. */
public interface LoaderEntry {
}
