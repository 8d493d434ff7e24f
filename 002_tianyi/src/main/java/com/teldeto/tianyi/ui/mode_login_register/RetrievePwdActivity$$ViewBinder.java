/*
 * Finds the ViewPager with id viewpager in the source, stores it in RetrievePwdActivity's
 * viewpager field and fails when that id is absent; unbind sets the field back to null.
 */
package com.teldeto.tianyi.ui.mode_login_register;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class RetrievePwdActivity$$ViewBinder<T extends RetrievePwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
  }

  @Override
  public void unbind(T target) {
    target.viewpager = null;
  }
}
