/*
 * Binds the list fragment's three required views from the source view into the target's fields by
 * their ids, and clears those fields again on unbind so the fragment keeps no reference to a
 * destroyed view.
 */
package com.teldeto.tianyi.base;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class CommonListFragment$$ViewBinder<T extends CommonListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports a missing id using the given field text, so a layout used with
    // CommonListFragment must contain listview, swiperefreshlayout and error_layout.
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
    target.mErrorLayout = null;
  }
}
