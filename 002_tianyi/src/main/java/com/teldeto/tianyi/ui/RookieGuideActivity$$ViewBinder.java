/*
 * Binds RookieGuideActivity's redirect button, view pager and dot row to its fields by resource
 * id, casting each required view to the field's type. unbind nulls the three fields.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class RookieGuideActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.RookieGuideActivity> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing required id stops binding at that lookup, before the later fields are set.
    view = finder.findRequiredView(source, R.id.btn_redirect, "field 'btnRedirect'");
    target.btnRedirect = finder.castView(view, R.id.btn_redirect, "field 'btnRedirect'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.ll_points, "field 'llPoints'");
    target.llPoints = finder.castView(view, R.id.ll_points, "field 'llPoints'");
  }

  @Override 
  public void unbind(T target) {
    target.btnRedirect = null;
    target.viewpager = null;
    target.llPoints = null;
  }
}
