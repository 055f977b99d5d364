/*
 * Turns nearing the end of a list into numbered page requests. The loading flag blocks further
 * requests until the adapter's item count grows.
 */
package com.tallalix.music8d.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once per page, starting with page 1, when the last rows come into view. A list
 * that shrinks (a refresh) starts the count over.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // Rows left below the last visible one when the next page is asked for.
    private static final int VISIBLE_THRESHOLD = 5;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so the first rows to arrive count as a finished load, not as a reason to ask.
     */
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // An empty list also sets loading, so no page is asked for until the first rows arrive
            // and the next check clears the flag.
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        // The page asked for has arrived once the list grows.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // For example, with 20 rows loaded, last visible index 16 gives 16 + 5 = 21 > 20, so page
        // 1 is asked for; index 15 gives 20 and does not.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
