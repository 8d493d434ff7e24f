/*
 * Wires every view-annotated field of CourseDetailActivity to its view in the inflated layout, and
 * clears those fields again. ButterKnife locates this class by the target's class name plus
 * "$$ViewBinder". It calls bind once the views exist and unbind when the binding is released, so
 * between the two calls each field holds a live view.
 */
package com.teldeto.tianyi.ui;


import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class CourseDetailActivity$$ViewBinder<T extends CourseDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.goBack = finder.castView(finder.findRequiredView(source, R.id.go_back, "field 'goBack'"), R.id.go_back, "field 'goBack'");
    target.tvCenter = finder.castView(finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'"), R.id.tv_center, "field 'tvCenter'");
    target.courseDetailView = finder.castView(finder.findRequiredView(source, R.id.course_detail_view, "field 'courseDetailView'"), R.id.course_detail_view, "field 'courseDetailView'");
    target.ivCourseDetail = finder.castView(finder.findRequiredView(source, R.id.iv_course_detail, "field 'ivCourseDetail'"), R.id.iv_course_detail, "field 'ivCourseDetail'");
    target.collapsingToolbar = finder.castView(finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'"), R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    target.appBar = finder.castView(finder.findRequiredView(source, R.id.app_bar, "field 'appBar'"), R.id.app_bar, "field 'appBar'");
    target.mTabLayout = finder.castView(finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'"), R.id.tab_layout, "field 'mTabLayout'");
    target.mViewPager = finder.castView(finder.findRequiredView(source, R.id.course_detail_view_pager, "field 'mViewPager'"), R.id.course_detail_view_pager, "field 'mViewPager'");
    target.tvCourseDetailShare = finder.castView(finder.findRequiredView(source, R.id.iv_course_detail_share, "field 'tvCourseDetailShare'"), R.id.iv_course_detail_share, "field 'tvCourseDetailShare'");
    target.tv_course_detail_noteTip = finder.castView(finder.findRequiredView(source, R.id.tv_course_detail_noteTip, "field 'tv_course_detail_noteTip'"), R.id.tv_course_detail_noteTip, "field 'tv_course_detail_noteTip'");
    target.tvCourseDetailCollect = finder.castView(finder.findRequiredView(source, R.id.tv_course_detail_collect, "field 'tvCourseDetailCollect'"), R.id.tv_course_detail_collect, "field 'tvCourseDetailCollect'");
    target.btnCourseDetail = finder.castView(finder.findRequiredView(source, R.id.btn_course_detail, "field 'btnCourseDetail'"), R.id.btn_course_detail, "field 'btnCourseDetail'");
    target.emptyLayout = finder.castView(finder.findRequiredView(source, R.id.course_detail_empty_layout, "field 'emptyLayout'"), R.id.course_detail_empty_layout, "field 'emptyLayout'");
    target.goBack2 = finder.castView(finder.findRequiredView(source, R.id.go_back_2, "field 'goBack2'"), R.id.go_back_2, "field 'goBack2'");
    target.llEmpty = finder.castView(finder.findRequiredView(source, R.id.ll_empty, "field 'llEmpty'"), R.id.ll_empty, "field 'llEmpty'");
    target.llBottomToolbar = finder.castView(finder.findRequiredView(source, R.id.ll_bottom_toolbar, "field 'llBottomToolbar'"), R.id.ll_bottom_toolbar, "field 'llBottomToolbar'");
    target.ivTrySee = finder.castView(finder.findRequiredView(source, R.id.iv_try_see, "field 'ivTrySee'"), R.id.iv_try_see, "field 'ivTrySee'");
    target.tvDownloadCourseFile = finder.castView(finder.findRequiredView(source, R.id.tv_download_course_file, "field 'tvDownloadCourseFile'"), R.id.tv_download_course_file, "field 'tvDownloadCourseFile'");
    // viewBg and viewShare are declared as plain View, so the found view is assigned directly with
    // no castView step.
    target.viewBg = finder.findRequiredView(source, R.id.view_bg, "field 'viewBg'");
    target.viewShare = finder.findRequiredView(source, R.id.view_share_bg, "field 'viewShare'");
    target.tvCourseStatus = finder.castView(finder.findRequiredView(source, R.id.tv_course_status, "field 'tvCourseStatus'"), R.id.tv_course_status, "field 'tvCourseStatus'");
  }

  @Override
  public void unbind(T target) {
    target.goBack = null;
    target.tvCenter = null;
    target.courseDetailView = null;
    target.ivCourseDetail = null;
    target.collapsingToolbar = null;
    target.appBar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.tvCourseDetailShare = null;
    target.tv_course_detail_noteTip = null;
    target.tvCourseDetailCollect = null;
    target.btnCourseDetail = null;
    target.emptyLayout = null;
    target.goBack2 = null;
    target.llEmpty = null;
    target.llBottomToolbar = null;
    target.ivTrySee = null;
    target.tvDownloadCourseFile = null;
    target.viewBg = null;
    target.viewShare = null;
    target.tvCourseStatus = null;
  }
}
