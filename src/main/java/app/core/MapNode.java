/*
 * Forms doubly linked map entries. key and value are fixed at construction, while next and prev
 * are set by the code that builds the list, and EntryIterator walks those links.
 */
package app.core;

import java.util.Map;
import java.util.Objects;

/** One entry of a linked map, with links to the entries before and after it. */
public final class MapNode implements Map.Entry {
    public final Object key;
    public final Object value;
    public MapNode next;
    public MapNode prev;

    public MapNode(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /** Entries are read-only. */
    @Override
    public Object setValue(Object value) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    /** Equal to any entry with an equal key and value, as Map.Entry requires. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Map.Entry)) return false;
        Map.Entry entry = (Map.Entry) other;
        // Objects.equals treats two nulls as equal, so an entry with null key and null value
        // equals any other entry of that kind.
        return Objects.equals(key, entry.getKey()) && Objects.equals(value, entry.getValue());
    }

    @Override
    public int hashCode() {
        // The XOR of the two hashes follows the Map.Entry contract, so equal entries hash alike.
        // For example, a null key with a null value gives 0.
        return Objects.hashCode(key) ^ Objects.hashCode(value);
    }

    @Override
    public String toString() {
        // For example, key "a" with value 1 prints as a=1, and nulls print as null.
        return key + "=" + value;
    }
}
