/*
 * Binds the introduction fragment's views. bind looks up the web view and the empty layout by id
 * in the source, casts each to its field type and stores it on the target. unbind sets both fields
 * back to null.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class CourseDetailIntroductionFragment$$ViewBinder<T extends CourseDetailIntroductionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course_detail_introduction_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.course_detail_introduction_webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.course_detail_introduction_empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.course_detail_introduction_empty_layout, "field 'emptyLayout'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
    target.emptyLayout = null;
  }
}
