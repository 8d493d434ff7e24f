/*
 * Connects the activity's six view fields to its layout. bind looks up each view by resource id in
 * the source and casts it into the matching field of the target. unbind sets the same six fields
 * back to null.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class ChoiceSchoolActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.ChoiceSchoolActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each quoted string is ButterKnife's description of the field, used in the error if the view
    // is missing.
    view = finder.findRequiredView(source, R.id.go_back, "field 'go_back'");
    target.go_back = finder.castView(view, R.id.go_back, "field 'go_back'");
    view = finder.findRequiredView(source, R.id.tv_Primary, "field 'tv_Primary'");
    target.tv_Primary = finder.castView(view, R.id.tv_Primary, "field 'tv_Primary'");
    view = finder.findRequiredView(source, R.id.tv_middle_school, "field 'tv_middle_school'");
    target.tv_middle_school = finder.castView(view, R.id.tv_middle_school, "field 'tv_middle_school'");
    // The description names the field rather than the id, so lv_school is filled from
    // lv_school_list and empty from empty_layout.
    view = finder.findRequiredView(source, R.id.lv_school_list, "field 'lv_school'");
    target.lv_school = finder.castView(view, R.id.lv_school_list, "field 'lv_school'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty_layout, "field 'empty'");
    view = finder.findRequiredView(source, R.id.tv_index, "field 'index_tx'");
    target.index_tx = finder.castView(view, R.id.tv_index, "field 'index_tx'");
  }

  /**
   * Any field added to bind needs a matching null here, or the activity keeps holding that view
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.go_back = null;
    target.tv_Primary = null;
    target.tv_middle_school = null;
    target.lv_school = null;
    target.empty = null;
    target.index_tx = null;
  }
}
