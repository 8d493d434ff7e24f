/*
 * Binds the single grid cell button with id title inside an inflated cell to GVHolder.title, and
 * clears it again on unbind.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class CommentChaptActivity$GVHolder$$ViewBinder<T extends com.teldeto.tianyi.ui.CommentChaptActivity.GVHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.title = null;
  }
}
