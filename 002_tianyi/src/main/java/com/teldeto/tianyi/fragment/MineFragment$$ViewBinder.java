/*
 * Wires the fragment's annotated view fields to views found by id in a layout source, and clears
 * them again; bind looks up and casts each view, and unbind nulls every field that bind set.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

// Generated code from Butter Knife. Do not modify!
public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * All eight ids are looked up as required, so a layout missing one makes bind fail with the
   * quoted field name rather than leave a null field. The cast then checks the view against the
   * field's declared type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_setting, "field 'iv_setting'");
    target.iv_setting = finder.castView(view, R.id.iv_setting, "field 'iv_setting'");
    view = finder.findRequiredView(source, R.id.iv_message, "field 'iv_message'");
    target.iv_message = finder.castView(view, R.id.iv_message, "field 'iv_message'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'refresh'");
    target.refresh = finder.castView(view, R.id.refresh, "field 'refresh'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.msg_num, "field 'msg_num_bg'");
    target.msg_num_bg = finder.castView(view, R.id.msg_num, "field 'msg_num_bg'");
    view = finder.findRequiredView(source, R.id.tv_msg_num, "field 'tv_msg_num'");
    target.tv_msg_num = finder.castView(view, R.id.tv_msg_num, "field 'tv_msg_num'");
    view = finder.findRequiredView(source, R.id.tv_my_course, "field 'tv_my_course'");
    target.tv_my_course = finder.castView(view, R.id.tv_my_course, "field 'tv_my_course'");
    view = finder.findRequiredView(source, R.id.ll_top, "field 'll_top'");
    target.ll_top = finder.castView(view, R.id.ll_top, "field 'll_top'");
  }

  /**
   * Drops all eight references set by bind, so the target no longer holds any of the layout's
   * views.
   */
  @Override public void unbind(T target) {
    target.iv_setting = null;
    target.iv_message = null;
    target.refresh = null;
    target.listView = null;
    target.msg_num_bg = null;
    target.tv_msg_num = null;
    target.tv_my_course = null;
    target.ll_top = null;
  }
}
