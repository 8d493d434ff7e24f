/*
 * Copies seven views of a SearchResultActivity from its layout into the activity's fields, and
 * clears them again. bind looks up each id through the ButterKnife finder. The finder requires the
 * view to exist and casts it to the field's type, so a missing or mistyped view fails during bind
 * with the field name in the message. unbind sets the same seven fields back to null.
 */
package com.teldeto.tianyi.ui;


import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class SearchResultActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.SearchResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.tvSearch = finder.castView(finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch'"), R.id.tv_search, "field 'tvSearch'");
    target.etSearch = finder.castView(finder.findRequiredView(source, R.id.et_search, "field 'etSearch'"), R.id.et_search, "field 'etSearch'");
    target.tvSearchCount = finder.castView(finder.findRequiredView(source, R.id.tv_search_count, "field 'tvSearchCount'"), R.id.tv_search_count, "field 'tvSearchCount'");
    target.lvCourse = finder.castView(finder.findRequiredView(source, R.id.lv_course, "field 'lvCourse'"), R.id.lv_course, "field 'lvCourse'");
    target.emptyLayout = finder.castView(finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'"), R.id.empty_layout, "field 'emptyLayout'");
    target.goBack = finder.castView(finder.findRequiredView(source, R.id.go_back, "field 'goBack'"), R.id.go_back, "field 'goBack'");
    // The id here is iv_search_clean, while the field is named searchClean; the message strings
    // carry the field name.
    target.searchClean = finder.castView(finder.findRequiredView(source, R.id.iv_search_clean, "field 'searchClean'"), R.id.iv_search_clean, "field 'searchClean'");
  }

  @Override
  public void unbind(T target) {
    target.tvSearch = null;
    target.etSearch = null;
    target.tvSearchCount = null;
    target.lvCourse = null;
    target.emptyLayout = null;
    target.goBack = null;
    target.searchClean = null;
  }
}
