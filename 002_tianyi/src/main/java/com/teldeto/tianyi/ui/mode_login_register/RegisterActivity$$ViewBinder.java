/*
 * Finds each of the eleven views that a RegisterActivity uses, by resource id, inside the given
 * source, and stores each one in the activity field of the same name; unbind sets those same
 * fields back to null. Bind has to run after the register layout has been inflated into the
 * source, or the lookups cannot succeed.
 */
package com.teldeto.tianyi.ui.mode_login_register;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each found view in turn before it is cast and stored.
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted field
    // name is what its error message reports.
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    // castView converts the found view to the type that the target field declares, here a
    // RelativeLayout, so a layout that uses another view type for this id fails here.
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view = finder.findRequiredView(source, R.id.rl_topbar, "field 'rlTopbar'");
    target.rlTopbar = finder.castView(view, R.id.rl_topbar, "field 'rlTopbar'");
    view = finder.findRequiredView(source, R.id.tv_phone_number_prefix, "field 'tvPhoneNumberPrefix'");
    target.tvPhoneNumberPrefix = finder.castView(view, R.id.tv_phone_number_prefix, "field 'tvPhoneNumberPrefix'");
    view = finder.findRequiredView(source, R.id.et_username, "field 'etUsername'");
    target.etUsername = finder.castView(view, R.id.et_username, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.iv_clear_username, "field 'ivClearUsername'");
    target.ivClearUsername = finder.castView(view, R.id.iv_clear_username, "field 'ivClearUsername'");
    view = finder.findRequiredView(source, R.id.et_sms_code_or_password, "field 'etSmsCodeOrPassword'");
    target.etSmsCodeOrPassword = finder.castView(view, R.id.et_sms_code_or_password, "field 'etSmsCodeOrPassword'");
    view = finder.findRequiredView(source, R.id.iv_clear_password, "field 'ivClearPassword'");
    target.ivClearPassword = finder.castView(view, R.id.iv_clear_password, "field 'ivClearPassword'");
    view = finder.findRequiredView(source, R.id.tv_obtain_sms_code, "field 'tvObtainSmsCode'");
    target.tvObtainSmsCode = finder.castView(view, R.id.tv_obtain_sms_code, "field 'tvObtainSmsCode'");
    view = finder.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement'");
    target.tvAgreement = finder.castView(view, R.id.tv_agreement, "field 'tvAgreement'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext'");
    target.btnNext = finder.castView(view, R.id.btn_next, "field 'btnNext'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the same eleven fields drops the activity's references to its views.
    target.goBack = null;
    target.tvCenter = null;
    target.rlTopbar = null;
    target.tvPhoneNumberPrefix = null;
    target.etUsername = null;
    target.ivClearUsername = null;
    target.etSmsCodeOrPassword = null;
    target.ivClearPassword = null;
    target.tvObtainSmsCode = null;
    target.tvAgreement = null;
    target.btnNext = null;
  }
}
