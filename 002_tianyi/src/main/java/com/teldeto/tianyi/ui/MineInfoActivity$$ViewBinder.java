/*
 * Binds the views of MineInfoActivity's layout into its package-visible fields, and releases them
 * again. bind looks up each id in the given source through the ButterKnife finder and casts it to
 * the field's declared type. unbind nulls the same ten fields, so a field added to one method also
 * needs adding to the other.
 */
package com.teldeto.tianyi.ui;


import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

/**
 * MineInfoActivity视图绑定辅助器
 */
public class MineInfoActivity$$ViewBinder<T extends MineInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails binding when the id is absent from the source, and the quoted
        // description names the field in that error. castView reuses the same text when the view
        // has the wrong type.
        target.go_back = finder.castView(finder.findRequiredView(source, R.id.go_back, "field 'go_back'"),
                R.id.go_back, "field 'go_back'");
        target.phone_number = finder.castView(finder.findRequiredView(source, R.id.phone_number, "field 'phone_number'"),
                R.id.phone_number, "field 'phone_number'");
        target.tv_school = finder.castView(finder.findRequiredView(source, R.id.tv_school, "field 'tv_school'"),
                R.id.tv_school, "field 'tv_school'");
        target.tv_grade = finder.castView(finder.findRequiredView(source, R.id.tv_grade, "field 'tv_grade'"),
                R.id.tv_grade, "field 'tv_grade'");
        target.tv_nickname = finder.castView(finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname'"),
                R.id.tv_nickname, "field 'tv_nickname'");
        target.tv_name = finder.castView(finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'"),
                R.id.tv_name, "field 'tv_name'");
        target.tv_gender = finder.castView(finder.findRequiredView(source, R.id.tv_gender, "field 'tv_gender'"),
                R.id.tv_gender, "field 'tv_gender'");
        target.head_img = finder.castView(finder.findRequiredView(source, R.id.head_img, "field 'head_img'"),
                R.id.head_img, "field 'head_img'");
        // The field is called empty while its view id is empty_layout, so the description names
        // the field rather than the id.
        target.empty = finder.castView(finder.findRequiredView(source, R.id.empty_layout, "field 'empty'"),
                R.id.empty_layout, "field 'empty'");
        target.bt_reset = finder.castView(finder.findRequiredView(source, R.id.bt_reset, "field 'bt_reset'"),
                R.id.bt_reset, "field 'bt_reset'");
    }

    @Override
    public void unbind(T target) {
        // Clearing every reference lets the views be released once the target is unbound; reading
        // a field afterwards gives null.
        target.go_back = null;
        target.phone_number = null;
        target.tv_school = null;
        target.tv_grade = null;
        target.tv_nickname = null;
        target.tv_name = null;
        target.tv_gender = null;
        target.head_img = null;
        target.empty = null;
        target.bt_reset = null;
    }
}
