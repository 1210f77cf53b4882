/*
 * Reads visible adapter positions from a linear or staggered-grid layout manager. A staggered grid
 * reports one position per span, so its results are reduced to a single value. Any other layout
 * manager, or a null one, gives -1.
 */
package com.briretec.client.view.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Visible positions for linear and staggered layouts; -1 when unknown.
 */
public class RecyclerUtils {

    public static int findFirstVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the staggered manager allocate the per-span array itself.
            return min(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
        }
        return -1;
    }

    public static int findFirstCompletelyVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return min(((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null));
        }
        return -1;
    }

    /**
     * For a staggered grid this is the largest last position across spans. Example: spans
     * reporting [7, 9] give 9. If every span reports -1, as in an empty list, the result stays -1.
     */
    public static int findLastVisibleItemPositions(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int p : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        return -1;
    }

    private static int min(int[] positions) {
        int first = -1;
        for (int p : positions) {
            // Skips the -1 of spans with no visible item, so the minimum covers real positions
            // only. Example: [-1, 4, 2] gives 2; all -1 gives -1.
            if (p >= 0 && (first < 0 || p < first)) {
                first = p;
            }
        }
        return first;
    }
}
