/*
 * Fills a row holder's text1 field from the view with the platform's text1 ID, failing if that
 * view is absent, and clears the field on unbind.
 */
package com.teldeto.tianyi.base;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CommonListAdapterFragmentTest$ViewHolder$$ViewBinder<T extends CommonListAdapterFragmentTest.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, android.R.id.text1, "field 'text1'");
  }

  @Override public void unbind(T target) {
    target.text1 = null;
  }
}
