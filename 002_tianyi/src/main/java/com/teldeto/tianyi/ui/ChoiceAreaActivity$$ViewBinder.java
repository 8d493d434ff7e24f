/*
 * Connects five views from the ChoiceAreaActivity layout to its fields by id and clears them
 * again. bind looks up each id and casts the view to the type of the field it fills; unbind sets
 * the same five fields back to null, so the activity must not use them after unbind until bind
 * runs again.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class ChoiceAreaActivity$$ViewBinder<T extends ChoiceAreaActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each lookup is required, so a layout that lacks one of these ids fails here instead of leaving
   * that field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.go_back, "field 'go_back'");
    target.go_back = finder.castView(view, R.id.go_back, "field 'go_back'");
    view = finder.findRequiredView(source, R.id.tv_province, "field 'tv_province'");
    target.tv_province = finder.castView(view, R.id.tv_province, "field 'tv_province'");
    view = finder.findRequiredView(source, R.id.tv_city, "field 'tv_city'");
    target.tv_city = finder.castView(view, R.id.tv_city, "field 'tv_city'");
    view = finder.findRequiredView(source, R.id.tv_not_district, "field 'tv_not_district'");
    target.tv_not_district = finder.castView(view, R.id.tv_not_district, "field 'tv_not_district'");
    view = finder.findRequiredView(source, R.id.lv_city, "field 'lv_city'");
    target.lv_city = finder.castView(view, R.id.lv_city, "field 'lv_city'");
  }

  @Override public void unbind(T target) {
    target.go_back = null;
    target.tv_province = null;
    target.tv_city = null;
    target.tv_not_district = null;
    target.lv_city = null;
  }
}
