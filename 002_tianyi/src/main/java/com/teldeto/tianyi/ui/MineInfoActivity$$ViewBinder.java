package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

/**
 * MineInfoActivity视图绑定辅助器
 */
public class MineInfoActivity$$ViewBinder<T extends MineInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T t, Object source) {
        t.go_back = finder.castView((View) finder.findRequiredView(source, R.id.go_back, "field 'go_back'"),
                R.id.go_back, "field 'go_back'");
        t.phone_number = finder.castView((View) finder.findRequiredView(source, R.id.phone_number, "field 'phone_number'"),
                R.id.phone_number, "field 'phone_number'");
        t.tv_school = finder.castView((View) finder.findRequiredView(source, R.id.tv_school, "field 'tv_school'"),
                R.id.tv_school, "field 'tv_school'");
        t.tv_grade = finder.castView((View) finder.findRequiredView(source, R.id.tv_grade, "field 'tv_grade'"),
                R.id.tv_grade, "field 'tv_grade'");
        t.tv_nickname = finder.castView((View) finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname'"),
                R.id.tv_nickname, "field 'tv_nickname'");
        t.tv_name = finder.castView((View) finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'"),
                R.id.tv_name, "field 'tv_name'");
        t.tv_gender = finder.castView((View) finder.findRequiredView(source, R.id.tv_gender, "field 'tv_gender'"),
                R.id.tv_gender, "field 'tv_gender'");
        t.head_img = finder.castView((View) finder.findRequiredView(source, R.id.head_img, "field 'head_img'"),
                R.id.head_img, "field 'head_img'");
        t.empty = finder.castView((View) finder.findRequiredView(source, R.id.empty_layout, "field 'empty'"),
                R.id.empty_layout, "field 'empty'");
        t.bt_reset = finder.castView((View) finder.findRequiredView(source, R.id.bt_reset, "field 'bt_reset'"),
                R.id.bt_reset, "field 'bt_reset'");
    }

    @Override
    public void unbind(T t) {
        t.go_back = null;
        t.phone_number = null;
        t.tv_school = null;
        t.tv_grade = null;
        t.tv_nickname = null;
        t.tv_name = null;
        t.tv_gender = null;
        t.head_img = null;
        t.empty = null;
        t.bt_reset = null;
    }
}
