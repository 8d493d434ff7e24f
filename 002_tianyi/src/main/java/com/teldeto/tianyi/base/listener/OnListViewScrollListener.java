/*
 * Load-more trigger for a ListView. It reacts only when scrolling stops, not on every scroll step,
 * and compares the last visible position against the list's count, which includes any footer row.
 */
package com.teldeto.tianyi.base.listener;

import android.view.View;
import android.widget.AbsListView;

/**
 * Calls onLoadMore when a scroll comes to rest with the last row in view, while
 * isLoadMoreEnabled is true.
 */
public abstract class OnListViewScrollListener implements AbsListView.OnScrollListener {

    public abstract void onLoadMore();

    public boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * The view at the end of the list, where a subclass has one to hand.
     */
    public View getFooterView() {
        return null;
    }

    public View getLoadMoreView() {
        return getFooterView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && isLoadMoreEnabled()
                && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
