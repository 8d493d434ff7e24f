/*
 * Copies the seven views that NoteTipCenterActivity needs from its layout into the matching fields
 * on bind, and sets them all back to null on unbind. Every lookup goes through ButterKnife's
 * findRequiredView, so a layout that lacks any of these ids fails during bind instead of leaving a
 * field empty.
 */
package com.teldeto.tianyi.ui;


import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class NoteTipCenterActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.NoteTipCenterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.ib_filter = finder.castView(finder.findRequiredView(source, R.id.ib_filter, "field 'ib_filter'"), R.id.ib_filter, "field 'ib_filter'");
    target.rl_back = finder.castView(finder.findRequiredView(source, R.id.rl_back, "field 'rl_back'"), R.id.rl_back, "field 'rl_back'");
    target.empty_layout = finder.castView(finder.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'"), R.id.empty_layout, "field 'empty_layout'");
    target.listview = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'listview'"), R.id.listview, "field 'listview'");
    // The field name and the view id differ here: swipeRefresh is bound to the view whose id is
    // refresh.
    target.swipeRefresh = finder.castView(finder.findRequiredView(source, R.id.refresh, "field 'swipeRefresh'"), R.id.refresh, "field 'swipeRefresh'");
    target.rl_select = finder.castView(finder.findRequiredView(source, R.id.rl_select, "field 'rl_select'"), R.id.rl_select, "field 'rl_select'");
    target.gv_select = finder.castView(finder.findRequiredView(source, R.id.gv_select, "field 'gv_select'"), R.id.gv_select, "field 'gv_select'");
  }

  /**
   * Drops each reference to the bound views so that the target no longer holds them once it is
   * unbound.
   */
  @Override public void unbind(T target) {
    target.ib_filter = null;
    target.rl_back = null;
    target.empty_layout = null;
    target.listview = null;
    target.swipeRefresh = null;
    target.rl_select = null;
    target.gv_select = null;
  }
}
