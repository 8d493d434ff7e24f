/*
 * Butter Knife view binder for InterestDetailsFragmentTwo. bind finds the two required
 * RecyclerViews by id in source and casts them into the fragment's fields, with the quoted field
 * name used in the error if one is missing.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class InterestDetailsFragmentTwo$$ViewBinder<T extends InterestDetailsFragmentTwo> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_interest_second, "field 'rvInterestSecond'");
    target.rvInterestSecond = finder.castView(view, R.id.rv_interest_second, "field 'rvInterestSecond'");
    view = finder.findRequiredView(source, R.id.rv_interest_thirdly, "field 'rvInterestThirdly'");
    target.rvInterestThirdly = finder.castView(view, R.id.rv_interest_thirdly, "field 'rvInterestThirdly'");
  }

  /**
   * Clears both view fields so the fragment stops holding the old views.
   */
  @Override public void unbind(T target) {
    target.rvInterestSecond = null;
    target.rvInterestThirdly = null;
  }
}
