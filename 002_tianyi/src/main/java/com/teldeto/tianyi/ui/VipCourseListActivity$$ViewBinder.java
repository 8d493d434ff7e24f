/*
 * Wires five views of the course-list screen into the activity's fields and later clears them.
 * bind looks up each id in the given source through the finder and casts the result to the field's
 * type. unbind sets the same five fields to null, so the activity stops holding those views.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class VipCourseListActivity$$ViewBinder<T extends VipCourseListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each description string names the target field in any error the finder raises when that id
   * cannot be found or cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.go_back, "field 'go_back'");
    target.go_back = finder.castView(view, R.id.go_back, "field 'go_back'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty_layout, "field 'empty'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tv_center'");
    target.tv_center = finder.castView(view, R.id.tv_center, "field 'tv_center'");
    view = finder.findRequiredView(source, R.id.rv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.rv, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.srl, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.srl, "field 'swipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.go_back = null;
    target.empty = null;
    target.tv_center = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
