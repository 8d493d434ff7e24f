/*
 * Copies the order list and empty-state views from the fragment's inflated layout into its fields,
 * and nulls both on unbind. Each lookup is required, so ButterKnife fails with the quoted field
 * name if the layout lacks that id.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.widget.EmptyLayout;

public class MyOrderFragment$$ViewBinder<T extends MyOrderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_order, "field 'lvOrder'");
    target.lvOrder = finder.<PullToRefreshListView>castView(view, R.id.lv_order, "field 'lvOrder'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.<EmptyLayout>castView(view, R.id.empty_layout, "field 'emptyLayout'");
  }

  /**
   * Afterwards lvOrder and emptyLayout are null, so late callbacks touching them must expect that.
   */
  @Override public void unbind(T target) {
    target.lvOrder = null;
    target.emptyLayout = null;
  }
}
