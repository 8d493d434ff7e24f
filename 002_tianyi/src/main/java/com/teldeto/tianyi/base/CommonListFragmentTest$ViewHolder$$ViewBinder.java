/*
 * Binds the platform text1 view of a row into ViewHolder.text1, and nulls the field on unbind.
 */
package com.teldeto.tianyi.base;

import android.view.View;

import butterknife.ButterKnife;

public class CommonListFragmentTest$ViewHolder$$ViewBinder<T extends CommonListFragmentTest.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The row layout must contain android.R.id.text1, or binding reports field 'text1' as missing.
    view = finder.findRequiredView(source, android.R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, android.R.id.text1, "field 'text1'");
  }

  @Override
  public void unbind(T target) {
    target.text1 = null;
  }
}
