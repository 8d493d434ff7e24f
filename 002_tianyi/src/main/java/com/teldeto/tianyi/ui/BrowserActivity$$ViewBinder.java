/*
 * Binds the eight BrowserActivity view fields to views in the inflated layout and clears them
 * again; bind must run before any of those fields is used, and unbind only afterwards.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class BrowserActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.BrowserActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up by id in source and then cast to the field's declared type;
   * findRequiredView throws if the id is absent, and the quoted text names the field in that
   * error.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.browser_back, "field 'browserBack'");
    target.browserBack = finder.castView(view, R.id.browser_back, "field 'browserBack'");
    view = finder.findRequiredView(source, R.id.browser_forward, "field 'browserForward'");
    target.browserForward = finder.castView(view, R.id.browser_forward, "field 'browserForward'");
    view = finder.findRequiredView(source, R.id.browser_refresh, "field 'browserRefresh'");
    target.browserRefresh = finder.castView(view, R.id.browser_refresh, "field 'browserRefresh'");
    view = finder.findRequiredView(source, R.id.browser_system_browser, "field 'browserSystemBrowser'");
    target.browserSystemBrowser = finder.castView(view, R.id.browser_system_browser, "field 'browserSystemBrowser'");
    view = finder.findRequiredView(source, R.id.browser_bottom, "field 'browserBottom'");
    target.browserBottom = finder.castView(view, R.id.browser_bottom, "field 'browserBottom'");
  }

  /**
   * Setting every field to null drops the activity's references to the views, so none of them may
   * be used after this call.
   */
  @Override public void unbind(T target) {
    target.goBack = null;
    target.tvCenter = null;
    target.webview = null;
    target.browserBack = null;
    target.browserForward = null;
    target.browserRefresh = null;
    target.browserSystemBrowser = null;
    target.browserBottom = null;
  }
}
