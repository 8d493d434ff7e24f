/*
 * Binds StudentClassActivity's four annotated view fields to views in its layout, and clears them
 * again on unbind.
 */
package com.teldeto.tianyi.ui.student_class;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class StudentClassActivity$$ViewBinder<T extends StudentClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each field is looked up with findRequiredView, which fails with an error naming the field if
    // the id is absent, and is then cast to the field's declared type.
    View view;
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view = finder.findRequiredView(source, R.id.tv_moth, "field 'tvMoth'");
    target.tvMoth = finder.castView(view, R.id.tv_moth, "field 'tvMoth'");
    view = finder.findRequiredView(source, R.id.go_today, "field 'goToday'");
    target.goToday = finder.castView(view, R.id.go_today, "field 'goToday'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the activity drop its references to the views.
    target.goBack = null;
    target.tvMoth = null;
    target.goToday = null;
    target.content = null;
  }
}
