/*
 * Attaches the list fragment's list, swipe-refresh layout and error layout to its fields by ID and
 * detaches them again. Each view is required, so bind fails if the source view lacks any of the
 * three IDs.
 */
package com.teldeto.tianyi.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.widget.EmptyLayout;

public class CommonListAdapterFragmentTest$$ViewBinder<T extends CommonListAdapterFragmentTest> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.error_layout, "field 'emptyLayout'");
  }

  /**
   * Nulls the same three fields, so fragment code that runs after unbinding must check them for
   * null.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
    target.emptyLayout = null;
  }
}
