/*
 * Adapts RecyclerView's scroll callback: it drops dx and dy and calls a one-argument abstract
 * onScrolled that subclasses implement.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll listener that only needs to know the list scrolled, not by how much.
 */
public abstract class RecyclerScrollCallback extends RecyclerView.OnScrollListener {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        onScrolled(recyclerView);
    }

    public abstract void onScrolled(RecyclerView recyclerView);
}
