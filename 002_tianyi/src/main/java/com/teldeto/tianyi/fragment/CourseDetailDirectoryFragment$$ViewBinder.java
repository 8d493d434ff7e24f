/*
 * Binds the twelve views of the course directory fragment's layout to its fields for ButterKnife,
 * and clears them again. bind looks up each id under source with findRequiredView, casts the view
 * to the field's declared type and assigns it. unbind sets the same fields to null. bind must run
 * before the fragment reads any of these fields, and unbind only after it stops using them.
 */
package com.teldeto.tianyi.fragment;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.widget.CourseDetailEmptyLayout;

/**
 * T is bounded by the fragment class so the binder can write the fragment's package-private view
 * fields directly.
 */
public class CourseDetailDirectoryFragment$$ViewBinder<T extends com.teldeto.tianyi.fragment.CourseDetailDirectoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // view is reused for every lookup. Each id is found first and then passed through castView, so
    // a view of another class under an id fails at the cast, and the quoted field name identifies
    // which binding failed.
    View view;
    // findRequiredView is the required lookup, so a layout without this id fails here instead of
    // leaving mRecyclerView null.
    view = finder.findRequiredView(source, R.id.course_detail_directory_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.course_detail_directory_recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.course_detail_directory_nested_scrollview, "field 'nestedScrollView'");
    target.nestedScrollView = finder.castView(view, R.id.course_detail_directory_nested_scrollview, "field 'nestedScrollView'");
    view = finder.findRequiredView(source, R.id.course_detail_directory_empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.course_detail_directory_empty_layout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.ll_download, "field 'llDownload'");
    target.llDownload = finder.castView(view, R.id.ll_download, "field 'llDownload'");
    view = finder.findRequiredView(source, R.id.tv_download_center, "field 'tvDownloadCenter'");
    target.tvDownloadCenter = finder.castView(view, R.id.tv_download_center, "field 'tvDownloadCenter'");
    view = finder.findRequiredView(source, R.id.tv_batch_download, "field 'tvBatch'");
    target.tvBatch = finder.castView(view, R.id.tv_batch_download, "field 'tvBatch'");
    view = finder.findRequiredView(source, R.id.rl_select_class, "field 'rlSelectClass'");
    target.rlSelectClass = finder.castView(view, R.id.rl_select_class, "field 'rlSelectClass'");
    view = finder.findRequiredView(source, R.id.tv_class_name, "field 'tvClassName'");
    target.tvClassName = finder.castView(view, R.id.tv_class_name, "field 'tvClassName'");
    view = finder.findRequiredView(source, R.id.tv_class_count, "field 'tvClassCount'");
    target.tvClassCount = finder.castView(view, R.id.tv_class_count, "field 'tvClassCount'");
    view = finder.findRequiredView(source, R.id.ll_address, "field 'llAddress'");
    target.llAddress = finder.castView(view, R.id.ll_address, "field 'llAddress'");
    view = finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
    view = finder.findRequiredView(source, R.id.lv_class, "field 'lvClass'");
    target.lvClass = finder.castView(view, R.id.lv_class, "field 'lvClass'");
  }

  /**
   * Releases every reference bind created, so the fragment keeps no views once its layout is gone.
   */
  @Override
  public void unbind(T target) {
    // Mirrors bind in the same order; a field added there needs a matching null here.
    target.mRecyclerView = null;
    target.nestedScrollView = null;
    target.emptyLayout = null;
    target.llDownload = null;
    target.tvDownloadCenter = null;
    target.tvBatch = null;
    target.rlSelectClass = null;
    target.tvClassName = null;
    target.tvClassCount = null;
    target.llAddress = null;
    target.tvAddress = null;
    target.lvClass = null;
  }
}
