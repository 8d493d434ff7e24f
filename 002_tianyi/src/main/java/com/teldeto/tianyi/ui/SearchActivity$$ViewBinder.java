/*
 * Binds SearchActivity's search button, text field, clear icon and back view to its fields by
 * resource id. Each required view is cast to its field's type, and unbind nulls all four fields.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class SearchActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.SearchActivity> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing required id stops binding at that lookup, so no later field is set.
    view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch'");
    target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'");
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.iv_search_clean, "field 'searchClean'");
    target.searchClean = finder.castView(view, R.id.iv_search_clean, "field 'searchClean'");
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
  }

  @Override 
  public void unbind(T target) {
    target.tvSearch = null;
    target.etSearch = null;
    target.searchClean = null;
    target.goBack = null;
  }
}
