/*
 * Fills the view fields of one directory row holder from its inflated item view and empties them
 * again, in the same ButterKnife pattern as the fragment's binder. bind finds thirteen required
 * ids under source. Ten are cast to their widget types, while the three divider lines are stored
 * as plain View. The holder's constructor calls ButterKnife.bind on itself, so this runs once per
 * created row, not on each rebind of a recycled row.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.widget.PieProgress;

public class CourseDetailDirectoryFragment$CourseDetailDirectoryAdapter$ViewHolder$$ViewBinder<T extends CourseDetailDirectoryFragment.CourseDetailDirectoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // view holds each found view before it is cast and stored. Any of the thirteen ids missing
    // from the row layout makes bind fail with that field's quoted name.
    View view;
    view = finder.findRequiredView(source, R.id.rl_course_detail_item, "field 'rlCourseDetailItem'");
    target.rlCourseDetailItem = finder.castView(view, R.id.rl_course_detail_item, "field 'rlCourseDetailItem'");
    view = finder.findRequiredView(source, R.id.iv_course_detail_progress_first, "field 'ivCourseDetailProgressFirst'");
    target.ivCourseDetailProgressFirst = finder.castView(view, R.id.iv_course_detail_progress_first, "field 'ivCourseDetailProgressFirst'");
    view = finder.findRequiredView(source, R.id.tv_main_title, "field 'tvMainTitle'");
    target.tvMainTitle = finder.castView(view, R.id.tv_main_title, "field 'tvMainTitle'");
    view = finder.findRequiredView(source, R.id.tv_sub_title, "field 'tvSubTitle'");
    target.tvSubTitle = finder.castView(view, R.id.tv_sub_title, "field 'tvSubTitle'");
    view = finder.findRequiredView(source, R.id.v_line_first, "field 'vLineFirst'");
    // The divider fields are declared as View, so the found view is stored without castView.
    target.vLineFirst = view;
    view = finder.findRequiredView(source, R.id.v_line_second, "field 'vLineSecond'");
    target.vLineSecond = view;
    view = finder.findRequiredView(source, R.id.h_line, "field 'hLine'");
    target.hLine = view;
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.rl_download_status, "field 'rlDownloadStatus'");
    target.rlDownloadStatus = finder.castView(view, R.id.rl_download_status, "field 'rlDownloadStatus'");
    view = finder.findRequiredView(source, R.id.iv_status, "field 'ivStatus'");
    target.ivStatus = finder.castView(view, R.id.iv_status, "field 'ivStatus'");
    view = finder.findRequiredView(source, R.id.pp_progress, "field 'ppProgress'");
    // ppProgress is the custom PieProgress widget, so the layout must put that class under
    // pp_progress or the cast fails.
    target.ppProgress = finder.castView(view, R.id.pp_progress, "field 'ppProgress'");
    view = finder.findRequiredView(source, R.id.ll_progress, "field 'llProgress'");
    target.llProgress = finder.castView(view, R.id.ll_progress, "field 'llProgress'");
    view = finder.findRequiredView(source, R.id.iv_is_start_course, "field 'ivIsStart'");
    target.ivIsStart = finder.castView(view, R.id.iv_is_start_course, "field 'ivIsStart'");
  }

  @Override
  public void unbind(T target) {
    target.rlCourseDetailItem = null;
    target.ivCourseDetailProgressFirst = null;
    target.tvMainTitle = null;
    target.tvSubTitle = null;
    target.vLineFirst = null;
    target.vLineSecond = null;
    target.hLine = null;
    target.tvStatus = null;
    target.rlDownloadStatus = null;
    target.ivStatus = null;
    target.ppProgress = null;
    target.llProgress = null;
    target.ivIsStart = null;
  }
}
