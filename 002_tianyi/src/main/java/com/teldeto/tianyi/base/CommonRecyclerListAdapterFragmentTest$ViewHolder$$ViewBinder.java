/*
 * Puts the row's android.R.id.text1 view into the ViewHolder's text1 field, failing if it is
 * absent, and sets the field to null again on unbind.
 */
package com.teldeto.tianyi.base;

import android.view.View;

import butterknife.ButterKnife;

public class CommonRecyclerListAdapterFragmentTest$ViewHolder$$ViewBinder<T extends com.teldeto.tianyi.base.CommonRecyclerListAdapterFragmentTest.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, android.R.id.text1, "field 'text1'");
  }

  @Override public void unbind(T target) {
    target.text1 = null;
  }
}
