package com.velvania.velvania;

import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Asks for more items (RefreshList.onRefresh) when the grid is scrolled to its last item. One
 * request is made per scroll gesture; the owner calls notifyMorePages once a page has been
 * added, which moves the page number on. A page that brought nothing is asked for again on the
 * next scroll.
 */
public class EndlessGridViewScrollListener implements AbsListView.OnScrollListener {

    public interface RefreshList {
        /**
         * pageNumber is the page the listener counts up to; 1 until the first notifyMorePages.
         */
        void onRefresh(int pageNumber);
    }

    private final GridView gridView;
    private final RefreshList refreshList;
    private int pageNumber = 1;
    private boolean isRefreshing = false;

    public EndlessGridViewScrollListener(GridView gridView, RefreshList refreshList) {
        this.gridView = gridView;
        this.refreshList = refreshList;
    }

    /**
     * Called by the owner after a new page was added to the grid.
     */
    public void notifyMorePages() {
        pageNumber++;
        isRefreshing = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A new scroll gesture may ask again, also when the last request brought nothing.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isRefreshing = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isRefreshing || totalItemCount == 0) {
            return;
        }
        if (gridView.getLastVisiblePosition() >= totalItemCount - 1) {
            isRefreshing = true;
            refreshList.onRefresh(pageNumber);
        }
    }
}
