/*
 * Binds the six views of CourseFileDownloadActivity's layout to its fields by resource id, casting
 * each to the field's declared type, and clears those fields again on unbind.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class CourseFileDownloadActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.CourseFileDownloadActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name lets ButterKnife name the field in the error it raises when the id is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view = finder.findRequiredView(source, R.id.lv_course_file, "field 'lvCourseFile'");
    target.lvCourseFile = finder.castView(view, R.id.lv_course_file, "field 'lvCourseFile'");
    view = finder.findRequiredView(source, R.id.el_empty, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.el_empty, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.ziv_image, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.ziv_image, "field 'photoView'");
    view = finder.findRequiredView(source, R.id.iv_exit, "field 'ivExit'");
    target.ivExit = finder.castView(view, R.id.iv_exit, "field 'ivExit'");
    view = finder.findRequiredView(source, R.id.rl_image, "field 'rlImage'");
    target.rlImage = finder.castView(view, R.id.rl_image, "field 'rlImage'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every field lets the activity drop its view references once unbound.
    target.goBack = null;
    target.lvCourseFile = null;
    target.emptyLayout = null;
    target.photoView = null;
    target.ivExit = null;
    target.rlImage = null;
  }
}
