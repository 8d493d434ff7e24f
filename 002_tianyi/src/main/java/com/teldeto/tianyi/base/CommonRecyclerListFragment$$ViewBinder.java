/*
 * Binds the list, swipe-refresh and error views of CommonRecyclerListFragment into mListView,
 * mSwipeRefreshLayout and mErrorLayout, failing if any id is absent, and sets all three to null on
 * unbind. onDestroyView reads mErrorLayout before unbinding because the field is null afterward.
 */
package com.teldeto.tianyi.base;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class CommonRecyclerListFragment$$ViewBinder<T extends com.teldeto.tianyi.base.CommonRecyclerListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.recycler_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
    target.mErrorLayout = null;
  }
}
