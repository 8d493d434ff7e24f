/*
 * Fills the view fields of a HomeLiveListAdapter.ViewHolder from its inflated row, and clears them
 * again. bind runs from ButterKnife.bind in the holder's constructor. For each field it finds the
 * view by resource id in the source. The text and image fields get that view cast to their own
 * type, while the three plain View line fields take it as is. unbind sets every field back to null
 * so the holder stops referencing the row's views.
 */
package com.teldeto.tianyi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class HomeLiveListAdapter$ViewHolder$$ViewBinder<T extends HomeLiveListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is missing, so every one of
    // these ids must exist in the row layout that the adapter inflates.
    view = finder.findRequiredView(source, R.id.tv_start_date, "field 'tvStartDate'");
    target.tvStartDate = finder.castView(view, R.id.tv_start_date, "field 'tvStartDate'");
    view = finder.findRequiredView(source, R.id.iv_course_picture, "field 'ivCoursePicture'");
    target.ivCoursePicture = finder.castView(view, R.id.iv_course_picture, "field 'ivCoursePicture'");
    view = finder.findRequiredView(source, R.id.iv_course_status, "field 'ivCourseStatus'");
    target.ivCourseStatus = finder.castView(view, R.id.iv_course_status, "field 'ivCourseStatus'");
    view = finder.findRequiredView(source, R.id.iv_try_see, "field 'ivTrySee'");
    target.ivTrySee = finder.castView(view, R.id.iv_try_see, "field 'ivTrySee'");
    view = finder.findRequiredView(source, R.id.tv_start_time, "field 'tvStartTime'");
    target.tvStartTime = finder.castView(view, R.id.tv_start_time, "field 'tvStartTime'");
    view = finder.findRequiredView(source, R.id.tv_section_name, "field 'tvSectionName'");
    target.tvSectionName = finder.castView(view, R.id.tv_section_name, "field 'tvSectionName'");
    view = finder.findRequiredView(source, R.id.tv_course_name, "field 'tvCourseName'");
    target.tvCourseName = finder.castView(view, R.id.tv_course_name, "field 'tvCourseName'");
    view = finder.findRequiredView(source, R.id.first_line, "field 'firstLine'");
    target.firstLine = view;
    view = finder.findRequiredView(source, R.id.second_line, "field 'secondLine'");
    target.secondLine = view;
    view = finder.findRequiredView(source, R.id.v_line_right, "field 'rightLine'");
    target.rightLine = view;
  }

  @Override public void unbind(T target) {
    target.tvStartDate = null;
    target.ivCoursePicture = null;
    target.ivCourseStatus = null;
    target.ivTrySee = null;
    target.tvStartTime = null;
    target.tvSectionName = null;
    target.tvCourseName = null;
    target.firstLine = null;
    target.secondLine = null;
    target.rightLine = null;
  }
}
