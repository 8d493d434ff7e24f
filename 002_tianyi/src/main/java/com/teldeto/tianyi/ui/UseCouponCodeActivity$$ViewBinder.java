/*
 * Binds UseCouponCodeActivity's three annotated view fields by resource id. Each required view is
 * looked up in the source, cast to the field's type, and reported by field name if missing.
 */
package com.teldeto.tianyi.ui;


import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class UseCouponCodeActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.UseCouponCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    target.goBack = finder.castView(finder.findRequiredView(source, R.id.go_back, "field 'goBack'"), R.id.go_back, "field 'goBack'");
    target.etCouponCode = finder.castView(finder.findRequiredView(source, R.id.et_coupon_code, "field 'etCouponCode'"), R.id.et_coupon_code, "field 'etCouponCode'");
    target.btnOk = finder.castView(finder.findRequiredView(source, R.id.btn_ok, "field 'btnOk'"), R.id.btn_ok, "field 'btnOk'");
  }

  /**
   * Nulls the same three fields so the activity no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.goBack = null;
    target.etCouponCode = null;
    target.btnOk = null;
  }
}
