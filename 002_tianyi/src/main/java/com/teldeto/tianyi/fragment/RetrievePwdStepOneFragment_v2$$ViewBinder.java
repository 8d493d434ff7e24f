/*
 * Binds the nine views of the step-one password-retrieval fragment into its package-private fields
 * and clears them again on unbind. For each id, bind looks the view up in the source with
 * findRequiredView, which throws with the quoted field description if the layout lacks it. It then
 * casts the view with castView to the field's declared type. The fragment's null checks on
 * tvRequestVerify, ivClearUsername and ivClearVerify depend on unbind having set every field back
 * to null.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class RetrievePwdStepOneFragment_v2$$ViewBinder<T extends RetrievePwdStepOneFragment_v2> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
		target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
		view = finder.findRequiredView(source, R.id.et_username, "field 'etUsername'");
		target.etUsername = finder.castView(view, R.id.et_username, "field 'etUsername'");
		view = finder.findRequiredView(source, R.id.iv_clear_username, "field 'ivClearUsername'");
		target.ivClearUsername = finder.castView(view, R.id.iv_clear_username, "field 'ivClearUsername'");
		view = finder.findRequiredView(source, R.id.et_verify, "field 'etVerify'");
		target.etVerify = finder.castView(view, R.id.et_verify, "field 'etVerify'");
		view = finder.findRequiredView(source, R.id.iv_clear_verify, "field 'ivClearVerify'");
		target.ivClearVerify = finder.castView(view, R.id.iv_clear_verify, "field 'ivClearVerify'");
		view = finder.findRequiredView(source, R.id.tv_phone_number_prefix, "field 'tvPhoneNumberPrefix'");
		target.tvPhoneNumberPrefix = finder.castView(view, R.id.tv_phone_number_prefix, "field 'tvPhoneNumberPrefix'");
		view = finder.findRequiredView(source, R.id.tv_request_verify, "field 'tvRequestVerify'");
		target.tvRequestVerify = finder.castView(view, R.id.tv_request_verify, "field 'tvRequestVerify'");
		view = finder.findRequiredView(source, R.id.btn_retrieve, "field 'btnRetrieve'");
		target.btnRetrieve = finder.castView(view, R.id.btn_retrieve, "field 'btnRetrieve'");
		view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
		target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
	}

	/**
	 * Runs when the fragment's view is torn down; listeners or timer callbacks that fire
	 * afterwards see null fields.
	 */
	@Override public void unbind(T target) {
		target.goBack = null;
		target.etUsername = null;
		target.ivClearUsername = null;
		target.etVerify = null;
		target.ivClearVerify = null;
		target.tvPhoneNumberPrefix = null;
		target.tvRequestVerify = null;
		target.btnRetrieve = null;
		target.tvCenter = null;
	}
}
