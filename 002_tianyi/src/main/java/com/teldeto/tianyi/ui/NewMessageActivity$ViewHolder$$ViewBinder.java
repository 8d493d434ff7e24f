/*
 * Binds the three TextViews of one message row to a NewMessageActivity.ViewHolder, finding each by
 * id in the inflated row and casting it to the field type; unbind nulls the same three fields.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class NewMessageActivity$ViewHolder$$ViewBinder<T extends com.teldeto.tianyi.ui.NewMessageActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_nick, "field 'message_nick'");
    target.message_nick = finder.castView(view, R.id.message_nick, "field 'message_nick'");
    view = finder.findRequiredView(source, R.id.message_body, "field 'message_body'");
    target.message_body = finder.castView(view, R.id.message_body, "field 'message_body'");
    view = finder.findRequiredView(source, R.id.message_time, "field 'message_time'");
    target.message_time = finder.castView(view, R.id.message_time, "field 'message_time'");
  }

  /**
   * Clearing the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.message_nick = null;
    target.message_body = null;
    target.message_time = null;
  }
}
