/*
 * Iterates linked MapNode entries in either direction and returns end itself as the last element.
 */
package app.core;

import java.util.Iterator;

/** Walks the entries from start to end: kind 0 follows next links, any other kind prev links. */
public final class EntryIterator implements Iterator {
    public final MapNode end;
    public final int kind;
    public MapNode nextNode;

    public EntryIterator(MapNode start, MapNode end, int kind) {
        this.nextNode = start;
        this.end = end;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        return nextNode != null;
    }

    @Override
    public Object next() {
        MapNode node = nextNode;
        // The end check comes first, so iteration stops after end even if end still has links.
        // Reaching a null link before end also ends the walk.
        nextNode = node == end ? null : kind == 0 ? node.next : node.prev;
        return node;
    }
}
