/*
 * Binds six views of SettingPassWordActivity by resource id into its fields, and clears those same
 * fields on unbind.
 */
package com.teldeto.tianyi.ui.mode_login_register;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class SettingPassWordActivity$$ViewBinder<T extends SettingPassWordActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each findRequiredView call fails when the id is absent from source, and the quoted field
        // name labels that failure. castView then converts the found view to the declared field
        // type, such as CircleImageView for circleImage.
        view = finder.findRequiredView(source, R.id.circle_image, "field 'circleImage'");
        target.circleImage = finder.castView(view, R.id.circle_image, "field 'circleImage'");
        view = finder.findRequiredView(source, R.id.setting_picture, "field 'settingPicture'");
        target.settingPicture = finder.castView(view, R.id.setting_picture, "field 'settingPicture'");
        view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
        target.etPassword = finder.castView(view, R.id.et_password, "field 'etPassword'");
        view = finder.findRequiredView(source, R.id.et_name, "field 'etName'");
        target.etName = finder.castView(view, R.id.et_name, "field 'etName'");
        view = finder.findRequiredView(source, R.id.btn_complete, "field 'btnComplete'");
        target.btnComplete = finder.castView(view, R.id.btn_complete, "field 'btnComplete'");
        view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
        target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the six fields set in bind, so the target stops holding its views after
        // teardown.
        target.circleImage = null;
        target.settingPicture = null;
        target.etPassword = null;
        target.etName = null;
        target.btnComplete = null;
        target.goBack = null;
    }
}
