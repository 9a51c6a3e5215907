package com.elmetia.page;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elmetia.response.parse.Pagination;

/**
 * A page around a list loaded page by page. It counts the pages loaded since the last refresh
 * (0 = the first page); a pull on the PullRefreshView refreshes, and scrolling to the end of the
 * list loads the next page while the last one came back full and short of the total.
 */
public abstract class PullRefreshListPage extends TitleBarPage {
    private int currentPage;
    private boolean loading;
    /**
     * True at the start so the first scroll to the end can load; finishLoad sets it after each
     * success.
     */
    private boolean hasMore = true;

    public PullRefreshListPage(Context context) {
        super(context);
    }

    /**
     * Requests the page getCurrentPage() gives; the reply ends in finishLoad.
     */
    protected abstract void loadData();

    protected boolean isPullRefreshEnabled() {
        return true;
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * Loads the next page when the list is scrolled to its last row.
     */
    protected void bindListView(ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list never asks for more. onScroll fires many times at the end, and
                // loadMore's checks keep that to one request at a time.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Loading more waits until the first page has come back (currentPage above 0), since the
        // first page comes only from refresh.
        if (isLoadMoreEnabled() && !loading && hasMore && !isFirstPage(currentPage) && !isClosed()) {
            loading = true;
            loadData();
        }
    }

    /**
     * Starts again from the first page.
     */
    protected void refresh() {
        // Going back to page 0 also blocks loadMore until the first page's finishLoad.
        currentPage = 0;
        loading = true;
        loadData();
    }

    @Override
    public void onRefresh() {
        if (isPullRefreshEnabled()) {
            refresh();
        }
    }

    /**
     * The page the running request is for; finishLoad moves it on.
     */
    protected int getCurrentPage() {
        return currentPage;
    }

    protected boolean isFirstPage(int page) {
        return page == 0;
    }

    /**
     * Ends a load. A success moves to the next page; fewer than pageSize items (or no pagination),
     * or pages that hold the pagination's total, mean there is no page after it. A failure keeps
     * the page, so it is asked again.
     */
    protected void finishLoad(Pagination pagination, boolean failed, int pageSize) {
        // A failure only clears loading; currentPage and hasMore stay, so the same page is asked
        // again.
        loading = false;
        if (!failed) {
            currentPage++;
            // With pageSize 20 and total 45: after page 1, 20 < 45 and more is loaded; after page
            // 2, 40 < 45; page 3 brings 5 items, fewer than 20, so it ends. With total 40 it ends
            // after page 2, since 40 < 40 is false.
            hasMore = pagination != null && pagination.getItemCount() >= pageSize
                    && currentPage * pageSize < pagination.getTotal();
        }
    }
}
