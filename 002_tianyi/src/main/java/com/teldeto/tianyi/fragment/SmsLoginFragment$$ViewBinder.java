/*
 * Connects the SMS login fragment's view fields to the views in an inflated layout. bind looks up
 * each of nine views by its resource id, casts it to the field's declared type and stores it on
 * the target. unbind sets the same nine fields back to null. bind has to run after the layout
 * exists, and unbind releases the references afterwards.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class SmsLoginFragment$$ViewBinder<T extends SmsLoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses the required variant, so a layout missing any of these ids fails binding with
   * an error naming the quoted field instead of leaving that field null. castView converts each
   * view to the type of the field it is assigned to.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_phone_number_prefix, "field 'tvPhoneNumberPrefix'");
    target.tvPhoneNumberPrefix = finder.castView(view, R.id.tv_phone_number_prefix, "field 'tvPhoneNumberPrefix'");
    view = finder.findRequiredView(source, R.id.et_username, "field 'etUsername'");
    target.etUsername = finder.castView(view, R.id.et_username, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.iv_clear_username, "field 'ivClearUsername'");
    target.ivClearUsername = finder.castView(view, R.id.iv_clear_username, "field 'ivClearUsername'");
    view = finder.findRequiredView(source, R.id.et_sms_code_or_password, "field 'etSmsCodeOrPass'");
    target.etSmsCodeOrPass = finder.castView(view, R.id.et_sms_code_or_password, "field 'etSmsCodeOrPass'");
    view = finder.findRequiredView(source, R.id.iv_clear_password, "field 'ivClearPassword'");
    target.ivClearPassword = finder.castView(view, R.id.iv_clear_password, "field 'ivClearPassword'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
    target.btnLogin = finder.castView(view, R.id.btn_login, "field 'btnLogin'");
    view = finder.findRequiredView(source, R.id.tv_obtain_sms_code, "field 'tvObtainSmsCode'");
    target.tvObtainSmsCode = finder.castView(view, R.id.tv_obtain_sms_code, "field 'tvObtainSmsCode'");
    view = finder.findRequiredView(source, R.id.tv_register, "field 'tvRegister'");
    target.tvRegister = finder.castView(view, R.id.tv_register, "field 'tvRegister'");
    view = finder.findRequiredView(source, R.id.tv_retrieve_pass_word, "field 'tvRetrievePassWord'");
    target.tvRetrievePassWord = finder.castView(view, R.id.tv_retrieve_pass_word, "field 'tvRetrievePassWord'");
  }

  /**
   * After this runs, any fragment code that touches these fields sees null. The fragment's
   * getUsername checks etUsername for exactly this case and returns an empty string.
   */
  @Override public void unbind(T target) {
    target.tvPhoneNumberPrefix = null;
    target.etUsername = null;
    target.ivClearUsername = null;
    target.etSmsCodeOrPass = null;
    target.ivClearPassword = null;
    target.btnLogin = null;
    target.tvObtainSmsCode = null;
    target.tvRegister = null;
    target.tvRetrievePassWord = null;
  }
}
