/*
 * Finds the back button, web view and content container of an AgreementActivity by id and casts
 * each into its field. A missing id makes bind fail with the named field, and unbind nulls the
 * same three fields.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class AgreementActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.AgreementActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
  }

  @Override public void unbind(T target) {
    target.goBack = null;
    target.webView = null;
    target.content = null;
  }
}
