/*
 * Binds the three views that CommonRecyclerListAdapterFragmentTest reads into its fields, casting
 * each to the field's type, and sets the fields back to null on unbind.
 */
package com.teldeto.tianyi.base;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class CommonRecyclerListAdapterFragmentTest$$ViewBinder<T extends com.teldeto.tianyi.base.CommonRecyclerListAdapterFragmentTest> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: an id missing from source makes bind fail, and the quoted field
    // name goes into the error message.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.error_layout, "field 'emptyLayout'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.emptyLayout = null;
  }
}
