/*
 * Ordered map-like container stored as a linked chain from head to tail, whose equality, hash and
 * text form all walk it through EntryIterator. Each iterator call records the new iterator as a
 * weak key, so it stays tracked only while something else still references it. equals, hashCode
 * and toString each register an iterator of their own this way.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/** Linked map of entries that keeps track of the iterators it has handed out. */
public class TrackedIterableMap implements Iterable {
	public final WeakHashMap iterators = new WeakHashMap<>();
	public MapNode head;
	public MapNode tail;
	public int size = 0;

	@Override
	public final boolean equals(Object other) {
		boolean z = true;
		// Equal maps have the same size and pairwise equal entries in the same order; the hasNext
		// check after the loop rejects a pair where one walk still has entries after the other
		// ended.
		if (other == this) {
			return true;
		}
		if (!(other instanceof TrackedIterableMap)) {
			return false;
		}
		TrackedIterableMap other2 = (TrackedIterableMap) other;
		if (size != other2.size) {
			return false;
		}
		Iterator iterator = iterator();
		Iterator iterator2 = other2.iterator();
		while (true) {
			EntryIterator iterator3 = (EntryIterator)iterator;
			if (!iterator3.hasNext()) {
				break;
			}
			EntryIterator iterator4 = (EntryIterator)iterator2;
			if (!iterator4.hasNext()) {
				break;
			}
			Map.Entry entry = (Map.Entry)iterator3.next();
			Object next = iterator4.next();
			if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
				return false;
			}
		}
		if (iterator.hasNext() || iterator2.hasNext()) {
			return false;
		}
		return z;
	}

	@Override
	public final int hashCode() {
		// Summing entry hashes makes the result independent of order, while equals is not, yet
		// equal maps still get equal hashes; the sum wraps silently on overflow.
		Iterator iterator = iterator();
		int sum = 0;
		while (true) {
			EntryIterator iterator2 = (EntryIterator)iterator;
			if (!iterator2.hasNext()) {
				return sum;
			}
			sum += ((Map.Entry) iterator2.next()).hashCode();
		}
	}

	@Override
	public final Iterator iterator() {
		EntryIterator iterator = new EntryIterator(head, tail, 0);
		iterators.put(iterator, Boolean.FALSE);
		return iterator;
	}

	@Override
	public final String toString() {
		// A separator is added only between entries, so two entries give [e1, e2] and an empty map
		// gives [].
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		Iterator iterator = iterator();
		while (true) {
			EntryIterator iterator2 = (EntryIterator)iterator;
			if (!iterator2.hasNext()) {
				break;
			}
			sb.append(((Map.Entry) iterator2.next()).toString());
			if (iterator2.hasNext()) {
				sb.append(", ");
			}
		}
		sb.append("]");
		return sb.toString();
	}
}
