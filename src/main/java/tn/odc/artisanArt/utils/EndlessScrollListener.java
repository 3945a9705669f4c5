package tn.odc.artisanArt.utils;

import android.widget.AbsListView;

/**
 * Scroll listener of a list that loads its content page by page: onLoadMore is called when the
 * end of the list comes near, once for each new page.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /** How many items before the end start the next load */
    private static final int VISIBLE_THRESHOLD = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener() {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list was emptied or shortened: start over.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        // The page being loaded has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount)
            loading = onLoadMore(currentPage + 1, totalItemCount);
    }

    /**
     * Loads the given page. Returns true when more data is being loaded, false when there is none.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
