/*
 * Load-more trigger for a RecyclerView that runs on every scroll step. It remembers whether the
 * last item was visible after the previous step and fires only when that changes from hidden to
 * shown.
 */
package com.teldeto.tianyi.base.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once each time a downward scroll brings the last item into view. The list
 * must use a LinearLayoutManager. It declares no isLoadMoreEnabled on purpose: the anonymous
 * subclasses call their fragment's method of that name.
 */
public abstract class OnRecycleViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Edge flag that stops repeat calls while the last item stays in view.
     */
    private boolean lastItemShown;

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast throws ClassCastException for layout managers that do not extend
        // LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        boolean shown = itemCount > 0 && layoutManager.findLastVisibleItemPosition() == itemCount - 1;
        // dy > 0 skips the onScrolled(0, 0) call made after layout and any upward scroll, so a
        // list that fits on screen does not load straight away.
        if (shown && !lastItemShown && dy > 0) {
            onLoadMore();
        }
        lastItemShown = shown;
    }
}
