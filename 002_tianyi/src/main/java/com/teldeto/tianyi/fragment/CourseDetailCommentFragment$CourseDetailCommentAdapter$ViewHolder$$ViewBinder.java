/*
 * Fills the ten view fields of one comment row holder from the row's inflated layout and clears
 * them again. bind finds each view by id and casts it to the type of its field, and unbind nulls
 * all ten fields. The holder's constructor binds as soon as the row view exists, so the adapter
 * can use these fields right away when it fills a row.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class CourseDetailCommentFragment$CourseDetailCommentAdapter$ViewHolder$$ViewBinder<T extends CourseDetailCommentFragment.CourseDetailCommentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView throw with the quoted field name, so a row layout that
    // lacks a bound view fails when its holder is created, not when the row is filled.
    view = finder.findRequiredView(source, R.id.iv_portrait, "field 'ivPortrait'");
    target.ivPortrait = finder.castView(view, R.id.iv_portrait, "field 'ivPortrait'");
    view = finder.findRequiredView(source, R.id.tv_comment_score, "field 'tvCommentScore'");
    target.tvCommentScore = finder.castView(view, R.id.tv_comment_score, "field 'tvCommentScore'");
    view = finder.findRequiredView(source, R.id.iv_delete_comment, "field 'ivDeleteComment'");
    target.ivDeleteComment = finder.castView(view, R.id.iv_delete_comment, "field 'ivDeleteComment'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'tvComment'");
    target.tvComment = finder.castView(view, R.id.tv_comment, "field 'tvComment'");
    view = finder.findRequiredView(source, R.id.tv_comment_class, "field 'tvCommentClass'");
    target.tvCommentClass = finder.castView(view, R.id.tv_comment_class, "field 'tvCommentClass'");
    view = finder.findRequiredView(source, R.id.tv_comment_plan, "field 'tvCommentPlan'");
    target.tvCommentPlan = finder.castView(view, R.id.tv_comment_plan, "field 'tvCommentPlan'");
    view = finder.findRequiredView(source, R.id.h_line, "field 'hLine'");
    // hLine is a plain View, so it is stored without casting; the adapter only changes its
    // visibility.
    target.hLine = view;
    view = finder.findRequiredView(source, R.id.rl_course_detail_item, "field 'rlCourseDetailItem'");
    target.rlCourseDetailItem = finder.castView(view, R.id.rl_course_detail_item, "field 'rlCourseDetailItem'");
  }

  /**
   * Nulls exactly the fields that bind set, in the same order, so a holder that has been unbound
   * holds no row views.
   */
  @Override public void unbind(T target) {
    target.ivPortrait = null;
    target.tvCommentScore = null;
    target.ivDeleteComment = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvComment = null;
    target.tvCommentClass = null;
    target.tvCommentPlan = null;
    target.hLine = null;
    target.rlCourseDetailItem = null;
  }
}
