/*
 * Looks up each view of an AboutActivity by resource id and stores it in the matching field, then
 * clears those fields again on unbind. bind must run after the layout exists in source, because
 * every lookup is required: a missing id makes findRequiredView fail with the quoted field name in
 * its message, and castView turns the view into the field's declared type. unbind sets every field
 * bound here back to null so the activity no longer holds its views. A field added to one method
 * must also be added to the other.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class AboutActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.AboutActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each pair is a lookup followed by a cast, and the view local is reused for every id, so the
   * pairs do not depend on each other's order.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view = finder.findRequiredView(source, R.id.iv_about, "field 'ivAbout'");
    target.ivAbout = finder.castView(view, R.id.iv_about, "field 'ivAbout'");
    view = finder.findRequiredView(source, R.id.new_version, "field 'new_version'");
    target.new_version = finder.castView(view, R.id.new_version, "field 'new_version'");
    view = finder.findRequiredView(source, R.id.tv_app_name, "field 'tvAppName'");
    target.tvAppName = finder.castView(view, R.id.tv_app_name, "field 'tvAppName'");
    view = finder.findRequiredView(source, R.id.tv_app_version, "field 'tvAppVersion'");
    target.tvAppVersion = finder.castView(view, R.id.tv_app_version, "field 'tvAppVersion'");
    view = finder.findRequiredView(source, R.id.tv_update_version, "field 'tv_update_version'");
    target.tv_update_version = finder.castView(view, R.id.tv_update_version, "field 'tv_update_version'");
    view = finder.findRequiredView(source, R.id.rl_update_version, "field 'rlUpdateVersion'");
    target.rlUpdateVersion = finder.castView(view, R.id.rl_update_version, "field 'rlUpdateVersion'");
    view = finder.findRequiredView(source, R.id.iv_update_version_internet_load_switch, "field 'ivupdateInternetDownloadSwitch'");
    target.ivupdateInternetDownloadSwitch = finder.castView(view, R.id.iv_update_version_internet_load_switch, "field 'ivupdateInternetDownloadSwitch'");
  }

  @Override public void unbind(T target) {
    target.goBack = null;
    target.ivAbout = null;
    target.new_version = null;
    target.tvAppName = null;
    target.tvAppVersion = null;
    target.tv_update_version = null;
    target.rlUpdateVersion = null;
    target.ivupdateInternetDownloadSwitch = null;
  }
}
