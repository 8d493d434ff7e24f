/*
 * Binds the four views of the step-two password-retrieval fragment and nulls them on unbind.
 * goBack is assigned without castView because its field is a plain View. Each lookup uses
 * findRequiredView, so a missing id throws with the quoted field description.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class RetrievePwdStepTwoFragment_v2$$ViewBinder<T extends RetrievePwdStepTwoFragment_v2> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.et_new_password, "field 'etNewPassword'");
		target.etNewPassword = finder.castView(view, R.id.et_new_password, "field 'etNewPassword'");
		view = finder.findRequiredView(source, R.id.iv_clear_new_password, "field 'ivClearNewPassword'");
		target.ivClearNewPassword = finder.castView(view, R.id.iv_clear_new_password, "field 'ivClearNewPassword'");
		view = finder.findRequiredView(source, R.id.btn_retrieve, "field 'btnRetrieve'");
		target.btnRetrieve = finder.castView(view, R.id.btn_retrieve, "field 'btnRetrieve'");
		view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
		target.goBack = view;
	}

	@Override public void unbind(T target) {
		target.etNewPassword = null;
		target.ivClearNewPassword = null;
		target.btnRetrieve = null;
		target.goBack = null;
	}
}
