/*
 * Attaches the eight view fields of HomeListAdapter.ViewHolder to the views of a list row, and
 * clears them again. bind looks up each id through the Finder as a required view and casts it to
 * the field's type. If an id is absent, the quoted field name goes into the error raised. unbind
 * sets the same eight fields to null, so the holder no longer refers to the row's views.
 */
package com.teldeto.tianyi.adapter;


import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class HomeListAdapter$ViewHolder$$ViewBinder<T extends HomeListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view given to ButterKnife.bind in the ViewHolder constructor; every id must
   * exist in that layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    target.llHotCourse = finder.castView(finder.findRequiredView(source, R.id.ll_hot_course, "field 'llHotCourse'"), R.id.ll_hot_course, "field 'llHotCourse'");
    target.tvHotCourse = finder.castView(finder.findRequiredView(source, R.id.tv_hot_course, "field 'tvHotCourse'"), R.id.tv_hot_course, "field 'tvHotCourse'");
    target.tvHotCourseMore = finder.castView(finder.findRequiredView(source, R.id.tv_hot_course_more, "field 'tvHotCourseMore'"), R.id.tv_hot_course_more, "field 'tvHotCourseMore'");
    target.gridviewHotCourse = finder.castView(finder.findRequiredView(source, R.id.gridview_hot_course, "field 'gridviewHotCourse'"), R.id.gridview_hot_course, "field 'gridviewHotCourse'");
    target.llSpecial = finder.castView(finder.findRequiredView(source, R.id.ll_special, "field 'llSpecial'"), R.id.ll_special, "field 'llSpecial'");
    target.tvSpecial = finder.castView(finder.findRequiredView(source, R.id.tv_special, "field 'tvSpecial'"), R.id.tv_special, "field 'tvSpecial'");
    target.tvSpecialMore = finder.castView(finder.findRequiredView(source, R.id.tv_special_more, "field 'tvSpecialMore'"), R.id.tv_special_more, "field 'tvSpecialMore'");
    target.ivSpecial = finder.castView(finder.findRequiredView(source, R.id.iv_special, "field 'ivSpecial'"), R.id.iv_special, "field 'ivSpecial'");
  }

  /**
   * Clears exactly the fields set in bind; any new field bound above needs a matching null here.
   */
  @Override public void unbind(T target) {
    target.llHotCourse = null;
    target.tvHotCourse = null;
    target.tvHotCourseMore = null;
    target.gridviewHotCourse = null;
    target.llSpecial = null;
    target.tvSpecial = null;
    target.tvSpecialMore = null;
    target.ivSpecial = null;
  }
}
