/*
 * Fills the view fields of a CourseDetailCommentFragment from its layout and clears them again.
 * bind looks up each of the seven views by resource id in the source, casts it to the declared
 * type of the matching field and stores it, and unbind sets the same seven fields back to null.
 * bind has to run before the fragment touches any of these fields, and after unbind they must not
 * be used.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class CourseDetailCommentFragment$$ViewBinder<T extends CourseDetailCommentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the quoted field when the id is missing from
    // the layout, so a renamed or removed view shows up as soon as binding runs.
    view = finder.findRequiredView(source, R.id.course_detail_comment_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.course_detail_comment_recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.course_detail_comment_nested_scrollview, "field 'nestedScrollView'");
    target.nestedScrollView = finder.castView(view, R.id.course_detail_comment_nested_scrollview, "field 'nestedScrollView'");
    view = finder.findRequiredView(source, R.id.course_detail_comment_empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.course_detail_comment_empty_layout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.rating_bar_comment, "field 'ratingBarComment'");
    target.ratingBarComment = finder.castView(view, R.id.rating_bar_comment, "field 'ratingBarComment'");
    view = finder.findRequiredView(source, R.id.tv_comment_num, "field 'tvCommentNum'");
    target.tvCommentNum = finder.castView(view, R.id.tv_comment_num, "field 'tvCommentNum'");
    view = finder.findRequiredView(source, R.id.tv_rating_num, "field 'tvRatingNum'");
    target.tvRatingNum = finder.castView(view, R.id.tv_rating_num, "field 'tvRatingNum'");
    view = finder.findRequiredView(source, R.id.star_click_view, "field 'star_click_view'");
    // star_click_view is declared as a plain View, so the found view is stored without a castView
    // step.
    target.star_click_view = view;
  }

  /**
   * Clearing the fields drops the fragment's references to views that belong to a view hierarchy
   * it no longer shows.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.nestedScrollView = null;
    target.emptyLayout = null;
    target.ratingBarComment = null;
    target.tvCommentNum = null;
    target.tvRatingNum = null;
    target.star_click_view = null;
  }
}
