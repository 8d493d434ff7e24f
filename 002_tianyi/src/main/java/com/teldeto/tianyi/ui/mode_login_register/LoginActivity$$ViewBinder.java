/*
 * Binds LoginActivity's back button, title, top bar, tab indicator and pager by id, and nulls them
 * again on unbind. A missing id or a view of the wrong type makes bind throw, naming the field.
 */
package com.teldeto.tianyi.ui.mode_login_register;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view = finder.findRequiredView(source, R.id.rl_topbar, "field 'rlTopbar'");
    target.rlTopbar = finder.castView(view, R.id.rl_topbar, "field 'rlTopbar'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
  }

  @Override
  public void unbind(T target) {
    // Only the five bound views are cleared; the fragment fields are left alone.
    target.goBack = null;
    target.tvCenter = null;
    target.rlTopbar = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
