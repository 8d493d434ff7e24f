/*
 * ButterKnife binder for the downloaded-sections screen. bind finds the back button, section list
 * and empty layout by id in source, fails if any is missing, and casts each one to its field type.
 * unbind sets the three fields to null.
 */
package com.teldeto.tianyi.ui;


import com.teldeto.tianyi.R;

public class DownloadDetailInfoActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.DownloadDetailInfoActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    target.back = finder.castView(finder.findRequiredView(source, R.id.go_back, "field 'back'"), R.id.go_back, "field 'back'");
    target.listView = finder.castView(finder.findRequiredView(source, R.id.list_video_item, "field 'listView'"), R.id.list_video_item, "field 'listView'");
    target.emptyLayout = finder.castView(finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'"), R.id.empty_layout, "field 'emptyLayout'");
  }

  @Override public void unbind(T target) {
    target.back = null;
    target.listView = null;
    target.emptyLayout = null;
  }
}
