/*
 * ButterKnife binder for MainActivity's three tab views. bind finds rl_tab_1, rl_tab_2 and
 * rl_tab_3 in the source, casts each one and assigns it to rlTab1, rlTab2 and rlTab3 on the
 * target; unbind sets all three back to null. findRequiredView fails on a missing id and names the
 * field in its message.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_tab_1, "field 'rlTab1'");
    target.rlTab1 = finder.castView(view, R.id.rl_tab_1, "field 'rlTab1'");
    view = finder.findRequiredView(source, R.id.rl_tab_2, "field 'rlTab2'");
    target.rlTab2 = finder.castView(view, R.id.rl_tab_2, "field 'rlTab2'");
    view = finder.findRequiredView(source, R.id.rl_tab_3, "field 'rlTab3'");
    target.rlTab3 = finder.castView(view, R.id.rl_tab_3, "field 'rlTab3'");
  }

  @Override public void unbind(T target) {
    target.rlTab1 = null;
    target.rlTab2 = null;
    target.rlTab3 = null;
  }
}
