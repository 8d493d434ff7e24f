/*
 * Binds the views of ClassifySearchActivity's layout into its fields and clears them again. bind
 * looks up each of eighteen resource ids in source through the Finder, casts the view to the
 * field's declared type and stores it on the target. unbind sets the same eighteen fields to null.
 * bind must run before the activity reads any of these fields, and after unbind every one of them
 * is null.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.widget.ClassifySearchListView;

/**
 * Generic over T, so one binder serves ClassifySearchActivity and any subclass, as long as these
 * fields stay reachable from this package.
 */
public class ClassifySearchActivity$$ViewBinder<T extends ClassifySearchActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when source has no view with the id, and uses the quoted field
    // description in the message. A layout that lacks any of these ids therefore fails at bind
    // time rather than later through a null field.
    view =finder.findRequiredView(source, R.id.rl_list_header, "field 'rlListHeader'");
    // castView returns the view typed to the field being assigned. A view of a different class
    // fails here with the same description.
    target.rlListHeader = finder.castView(view, R.id.rl_list_header, "field 'rlListHeader'");
    view =finder.findRequiredView(source, R.id.lv_course, "field 'lvCourse'");
    target.lvCourse = finder.castView(view, R.id.lv_course, "field 'lvCourse'");
    view =finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view =finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view =finder.findRequiredView(source, R.id.go_to_search, "field 'goToSearch'");
    target.goToSearch = finder.castView(view, R.id.go_to_search, "field 'goToSearch'");
    view =finder.findRequiredView(source, R.id.gv_grade, "field 'gvGrade'");
    target.gvGrade = finder.castView(view, R.id.gv_grade, "field 'gvGrade'");
    view =finder.findRequiredView(source, R.id.lv_subject, "field 'lvSubject'");
    target.lvSubject = finder.castView(view, R.id.lv_subject, "field 'lvSubject'");
    view =finder.findRequiredView(source, R.id.tv_grade, "field 'tvGrade'");
    target.tvGrade = finder.castView(view, R.id.tv_grade, "field 'tvGrade'");
    view =finder.findRequiredView(source, R.id.tv_subject, "field 'tvSubject'");
    target.tvSubject = finder.castView(view, R.id.tv_subject, "field 'tvSubject'");
    view =finder.findRequiredView(source, R.id.tv_sort, "field 'tvSort'");
    target.tvSort = finder.castView(view, R.id.tv_sort, "field 'tvSort'");
    view =finder.findRequiredView(source, R.id.ll_list_title, "field 'llListTitle'");
    target.llListTitle = finder.castView(view, R.id.ll_list_title, "field 'llListTitle'");
    view =finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.empty_layout, "field 'emptyLayout'");
    // The id empty_list is stored in the field emList, so the description names the field rather
    // than the id.
    view =finder.findRequiredView(source, R.id.empty_list, "field 'emList'");
    target.emList = finder.castView(view, R.id.empty_list, "field 'emList'");
    view =finder.findRequiredView(source, R.id.tv_all_subject, "field 'tvAllSubject'");
    target.tvAllSubject = finder.castView(view, R.id.tv_all_subject, "field 'tvAllSubject'");
    view =finder.findRequiredView(source, R.id.tv_course_type, "field 'tvCourseType'");
    target.tvCourseType = finder.castView(view, R.id.tv_course_type, "field 'tvCourseType'");
    view =finder.findRequiredView(source, R.id.tv_course_price, "field 'tvCoursePrice'");
    target.tvCoursePrice = finder.castView(view, R.id.tv_course_price, "field 'tvCoursePrice'");
    view =finder.findRequiredView(source, R.id.tv_course_sort, "field 'tvCourseSort'");
    target.tvCourseSort = finder.castView(view, R.id.tv_course_sort, "field 'tvCourseSort'");
    view =finder.findRequiredView(source, R.id.lv_filter, "field 'lvFilter'");
    target.lvFilter = finder.castView(view, R.id.lv_filter, "field 'lvFilter'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the activity's references to its views. Code that reads these
    // fields after unbind sees null.
    target.rlListHeader = null;
    target.lvCourse = null;
    target.goBack = null;
    target.tvCenter = null;
    target.goToSearch = null;
    target.gvGrade = null;
    target.lvSubject = null;
    target.tvGrade = null;
    target.tvSubject = null;
    target.tvSort = null;
    target.llListTitle = null;
    target.emptyLayout = null;
    target.emList = null;
    target.tvAllSubject = null;
    target.tvCourseType = null;
    target.tvCoursePrice = null;
    target.tvCourseSort = null;
    target.lvFilter = null;
  }
}
