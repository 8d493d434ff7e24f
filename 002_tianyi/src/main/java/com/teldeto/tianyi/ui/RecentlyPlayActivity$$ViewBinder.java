/*
 * Binds RecentlyPlayActivity's five layout views to its fields by resource id, and clears them
 * again on unbind. For each field it looks the view up with findRequiredView and then casts it to
 * the field's declared type. The quoted text names the field for error messages.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class RecentlyPlayActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.RecentlyPlayActivity> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required, so an id missing from the layout stops binding at that lookup.
    view = finder.findRequiredView(source, R.id.emptyLayout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.emptyLayout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.week_name, "field 'weekNameContent'");
    target.weekNameContent = finder.castView(view, R.id.week_name, "field 'weekNameContent'");
    view = finder.findRequiredView(source, R.id.week_value, "field 'weekValueContent'");
    target.weekValueContent = finder.castView(view, R.id.week_value, "field 'weekValueContent'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
  }

  @Override 
  public void unbind(T target) {
    // Nulling every bound field leaves the activity holding no references to the views after
    // unbind.
    target.emptyLayout = null;
    target.weekNameContent = null;
    target.weekValueContent = null;
    target.viewPager = null;
    target.goBack = null;
  }
}
