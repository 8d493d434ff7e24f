/*
 * Binds VipCenterActivity's four annotated view fields by resource id: the list, back button,
 * empty layout and refresh layout. Each required view is cast to its field type, and a missing one
 * is reported by field name.
 */
package com.teldeto.tianyi.ui;


import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class VipCenterActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.VipCenterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.rv_vip, "field 'recyclerView'"), R.id.rv_vip, "field 'recyclerView'");
    target.go_back = finder.castView(finder.findRequiredView(source, R.id.go_back, "field 'go_back'"), R.id.go_back, "field 'go_back'");
    target.empty = finder.castView(finder.findRequiredView(source, R.id.empty_layout, "field 'empty'"), R.id.empty_layout, "field 'empty'");
    target.swipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.srl, "field 'swipeRefreshLayout'"), R.id.srl, "field 'swipeRefreshLayout'");
  }

  /**
   * Sets all four fields back to null.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.go_back = null;
    target.empty = null;
    target.swipeRefreshLayout = null;
  }
}
