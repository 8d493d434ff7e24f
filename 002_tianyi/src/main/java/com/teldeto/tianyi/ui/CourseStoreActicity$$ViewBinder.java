/*
 * ButterKnife binder for the course favourites screen. bind looks up the list, back button and
 * empty-state layout by id in source, fails if any is missing, and casts each one to its field's
 * type. unbind sets the three fields back to null.
 */
package com.teldeto.tianyi.ui;

import com.teldeto.tianyi.R;

public class CourseStoreActicity$$ViewBinder<T extends com.teldeto.tianyi.ui.CourseStoreActicity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    target.list_view = finder.castView(finder.findRequiredView(source, R.id.list_view, "field 'list_view'"), R.id.list_view, "field 'list_view'");
    target.go_back = finder.castView(finder.findRequiredView(source, R.id.go_back, "field 'go_back'"), R.id.go_back, "field 'go_back'");
    target.empty = finder.castView(finder.findRequiredView(source, R.id.empty_layout, "field 'empty'"), R.id.empty_layout, "field 'empty'");
  }

  @Override public void unbind(T target) {
    target.list_view = null;
    target.go_back = null;
    target.empty = null;
  }
}
