/*
 * ButterKnife binder that finds the content and tv_skip views in the given source, casts them, and
 * assigns them to the target's mViewFlipper and tvSkip fields; unbind sets both fields back to
 * null. findRequiredView fails when an id is missing, and its message names the field.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class InterestSelectedActivity$$ViewBinder<T extends InterestSelectedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mViewFlipper'");
    target.mViewFlipper = finder.castView(view, R.id.content, "field 'mViewFlipper'");
    view = finder.findRequiredView(source, R.id.tv_skip, "field 'tvSkip'");
    target.tvSkip = finder.castView(view, R.id.tv_skip, "field 'tvSkip'");
  }

  @Override public void unbind(T target) {
    target.mViewFlipper = null;
    target.tvSkip = null;
  }
}
