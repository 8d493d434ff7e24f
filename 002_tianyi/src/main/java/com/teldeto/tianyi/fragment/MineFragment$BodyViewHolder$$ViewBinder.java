/*
 * Binds the view fields of one course-row holder from an inflated row layout and clears them on
 * unbind; the holder's constructor triggers bind through ButterKnife for each newly inflated row.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

// Generated code from Butter Knife. Do not modify!
public class MineFragment$BodyViewHolder$$ViewBinder<T extends MineFragment.BodyViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The first six ids are looked up as optional, so a row layout that lacks one leaves that field
   * null instead of failing.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.img, null);
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findOptionalView(source, R.id.vip_right, null);
    target.vip_right = finder.castView(view, R.id.vip_right, "field 'vip_right'");
    view = finder.findOptionalView(source, R.id.dsc, null);
    target.dsc = finder.castView(view, R.id.dsc, "field 'dsc'");
    view = finder.findOptionalView(source, R.id.rl_item, null);
    target.rl_item = finder.castView(view, R.id.rl_item, "field 'rl_item'");
    view = finder.findOptionalView(source, R.id.tv_vip_des, null);
    target.tv_vip_des = finder.castView(view, R.id.tv_vip_des, "field 'tv_vip_des'");
    view = finder.findOptionalView(source, R.id.tv_had_learn_time, null);
    target.tv_had_learn_time = finder.castView(view, R.id.tv_had_learn_time, "field 'tv_had_learn_time'");
    // From here the three lookups are required and fail with the quoted field name when the id is
    // absent; the list adapter calls methods on these fields for every row it draws.
    view = finder.findRequiredView(source, R.id.tv_had_download, "field 'tv_had_download'");
    target.tv_had_download = finder.castView(view, R.id.tv_had_download, "field 'tv_had_download'");
    view = finder.findRequiredView(source, R.id.tv_had_note, "field 'tv_had_note'");
    target.tv_had_note = finder.castView(view, R.id.tv_had_note, "field 'tv_had_note'");
    view = finder.findRequiredView(source, R.id.list_item_content_bg, "field 'item_content_bg'");
    target.item_content_bg = finder.castView(view, R.id.list_item_content_bg, "field 'item_content_bg'");
  }

  /**
   * Nulls every field that bind assigned, including optional ones that may already be null.
   */
  @Override public void unbind(T target) {
    target.img = null;
    target.vip_right = null;
    target.dsc = null;
    target.rl_item = null;
    target.tv_vip_des = null;
    target.tv_had_learn_time = null;
    target.tv_had_download = null;
    target.tv_had_note = null;
    target.item_content_bg = null;
  }
}
