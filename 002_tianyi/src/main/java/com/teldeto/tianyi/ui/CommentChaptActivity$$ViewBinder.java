/*
 * Binds the views of CommentChaptActivity's layout to the activity's fields and releases them
 * again. In bind, each view is looked up in source by its id through the Finder, cast to the type
 * of its field, and assigned to that field. The quoted text such as "field 'goBack'" is used only
 * as the description if the view is missing or has the wrong type, where ButterKnife throws
 * instead of leaving the field null. unbind clears every field that bind filled, so bind must run
 * before the activity touches any of these fields.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class CommentChaptActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.CommentChaptActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up and casts the views one at a time through the same local, in the order the fields are
   * declared. A single absent required id stops the whole bind with an exception, so fields after
   * it stay unset.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.empty_layout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    // The id is comment_chapt_content, while the field is named coommentContent. Both the id and
    // the description must stay in step with the activity's field if either is renamed.
    view = finder.findRequiredView(source, R.id.comment_chapt_content, "field 'coommentContent'");
    target.coommentContent = finder.castView(view, R.id.comment_chapt_content, "field 'coommentContent'");
    view = finder.findRequiredView(source, R.id.fivestars, "field 'stars'");
    target.stars = finder.castView(view, R.id.fivestars, "field 'stars'");
    view = finder.findRequiredView(source, R.id.comment_chapt_star_info, "field 'comment_chapt_star_info'");
    target.comment_chapt_star_info = finder.castView(view, R.id.comment_chapt_star_info, "field 'comment_chapt_star_info'");
    view = finder.findRequiredView(source, R.id.comment_input_tv, "field 'input'");
    target.input = finder.castView(view, R.id.comment_input_tv, "field 'input'");
    view = finder.findRequiredView(source, R.id.comment_chapt_tv, "field 'chapt_tv'");
    target.chapt_tv = finder.castView(view, R.id.comment_chapt_tv, "field 'chapt_tv'");
    view = finder.findRequiredView(source, R.id.comment_chapt_name_tv, "field 'chapt_name_tv'");
    target.chapt_name_tv = finder.castView(view, R.id.comment_chapt_name_tv, "field 'chapt_name_tv'");
    view = finder.findRequiredView(source, R.id.comment_express_btn, "field 'express_btn'");
    target.express_btn = finder.castView(view, R.id.comment_express_btn, "field 'express_btn'");
    view = finder.findRequiredView(source, R.id.comment_chapt_select_rl, "field 'comment_chapt_select_rl'");
    target.comment_chapt_select_rl = finder.castView(view, R.id.comment_chapt_select_rl, "field 'comment_chapt_select_rl'");
    view = finder.findRequiredView(source, R.id.select_chapt_rl, "field 'select_chapt_rl'");
    target.select_chapt_rl = finder.castView(view, R.id.select_chapt_rl, "field 'select_chapt_rl'");
    view = finder.findRequiredView(source, R.id.select_chapt_opt_rl, "field 'select_chapt_opt_rl'");
    target.select_chapt_opt_rl = finder.castView(view, R.id.select_chapt_opt_rl, "field 'select_chapt_opt_rl'");
    view = finder.findRequiredView(source, R.id.select_chapt_cancle_tv, "field 'select_chapt_cancle_tv'");
    target.select_chapt_cancle_tv = finder.castView(view, R.id.select_chapt_cancle_tv, "field 'select_chapt_cancle_tv'");
    view = finder.findRequiredView(source, R.id.select_chapt_confirm_tv, "field 'select_chapt_confirm_tv'");
    target.select_chapt_confirm_tv = finder.castView(view, R.id.select_chapt_confirm_tv, "field 'select_chapt_confirm_tv'");
    view = finder.findRequiredView(source, R.id.select_chapt_gv, "field 'select_chapt_gv'");
    target.select_chapt_gv = finder.castView(view, R.id.select_chapt_gv, "field 'select_chapt_gv'");
  }

  /**
   * Sets to null each of the 15 fields assigned in bind. Any field added to bind needs a matching
   * line here, or the target keeps holding that view after unbind.
   */
  @Override public void unbind(T target) {
    target.emptyLayout = null;
    target.goBack = null;
    target.coommentContent = null;
    target.stars = null;
    target.comment_chapt_star_info = null;
    target.input = null;
    target.chapt_tv = null;
    target.chapt_name_tv = null;
    target.express_btn = null;
    target.comment_chapt_select_rl = null;
    target.select_chapt_rl = null;
    target.select_chapt_opt_rl = null;
    target.select_chapt_cancle_tv = null;
    target.select_chapt_confirm_tv = null;
    target.select_chapt_gv = null;
  }
}
