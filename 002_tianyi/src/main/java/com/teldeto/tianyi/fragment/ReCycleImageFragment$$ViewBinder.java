/*
 * Finds the pager and the dot row in the source view by id and stores them on the fragment's two
 * fields; bind fails if either view is absent, and unbind nulls both fields.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class ReCycleImageFragment$$ViewBinder<T extends ReCycleImageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.ll_points, "field 'llPoints'");
    target.llPoints = finder.castView(view, R.id.ll_points, "field 'llPoints'");
  }

  @Override public void unbind(T target) {
    target.viewpager = null;
    target.llPoints = null;
  }
}
