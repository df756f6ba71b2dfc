/*
 * Listens for the list to stop scrolling and then asks the staggered grid's layout manager to redo
 * its span assignments. This lets items that were left in the wrong column after scrolling be laid
 * out again.
 */
package com.app.cjrjk.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/** Closes the gaps a staggered grid leaves when the list comes to rest. */
public final class StaggeredScrollListener extends RecyclerView.OnScrollListener {
    private final StaggeredGridLayoutManager layoutManager;

    public StaggeredScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Doing this only when idle avoids relayout during a fling; invalidateSpanAssignments
            // makes the manager recompute the columns and request a layout.
            layoutManager.invalidateSpanAssignments();
        }
    }
}
