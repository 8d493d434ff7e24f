/*
 * Binds the back button and the primary and middle group layouts of ChoiceGradeActivity by id,
 * casting each view to its field's type; unbind nulls the same three fields.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

/**
 * Binds only the back button and the two group layouts; the twelve grade views are looked up in
 * initView.
 */
public class ChoiceGradeActivity$$ViewBinder<T extends ChoiceGradeActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.go_back, "field 'go_back'");
    target.go_back = finder.castView(view, R.id.go_back, "field 'go_back'");
    view = finder.findRequiredView(source, R.id.ll_primary, "field 'll_primary'");
    target.ll_primary = finder.castView(view, R.id.ll_primary, "field 'll_primary'");
    view = finder.findRequiredView(source, R.id.ll_middle, "field 'll_middle'");
    target.ll_middle = finder.castView(view, R.id.ll_middle, "field 'll_middle'");
  }

  /**
   * The gradeViews array is not touched here and keeps its views after unbind.
   */
  @Override public void unbind(T target) {
    target.go_back = null;
    target.ll_primary = null;
    target.ll_middle = null;
  }
}
