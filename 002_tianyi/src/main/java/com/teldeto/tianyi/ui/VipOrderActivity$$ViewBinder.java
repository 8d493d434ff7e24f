/*
 * Looks up each view that VipOrderActivity's bound fields need and assigns it, cast to the field's
 * type; unbind clears those same ten fields. The source passed to bind must already contain every
 * id listed here.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class VipOrderActivity$$ViewBinder<T extends VipOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, so a layout missing any of these
    // ids fails at bind time rather than later. The quoted string names the field in that error.
    view = finder.findRequiredView(source, R.id.vip_img, "field 'vip_img'");
    target.vip_img = finder.castView(view, R.id.vip_img, "field 'vip_img'");
    view = finder.findRequiredView(source, R.id.tv_vip_name, "field 'tv_vip_name'");
    target.tv_vip_name = finder.castView(view, R.id.tv_vip_name, "field 'tv_vip_name'");
    view = finder.findRequiredView(source, R.id.tv_vip_price, "field 'tv_vip_price'");
    target.tv_vip_price = finder.castView(view, R.id.tv_vip_price, "field 'tv_vip_price'");
    view = finder.findRequiredView(source, R.id.tv_vip_day, "field 'tv_vip_day'");
    target.tv_vip_day = finder.castView(view, R.id.tv_vip_day, "field 'tv_vip_day'");
    view = finder.findRequiredView(source, R.id.tv_total_price, "field 'tv_total_price'");
    target.tv_total_price = finder.castView(view, R.id.tv_total_price, "field 'tv_total_price'");
    view = finder.findRequiredView(source, R.id.tv_sure_price, "field 'tv_sure_price'");
    target.tv_sure_price = finder.castView(view, R.id.tv_sure_price, "field 'tv_sure_price'");
    view = finder.findRequiredView(source, R.id.tv_to_order, "field 'tv_to_order'");
    target.tv_to_order = finder.castView(view, R.id.tv_to_order, "field 'tv_to_order'");
    view = finder.findRequiredView(source, R.id.go_back, "field 'go_back'");
    target.go_back = finder.castView(view, R.id.go_back, "field 'go_back'");
    // The id empty_layout fills the field named empty, so an error here names 'empty' rather than
    // the id.
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty_layout, "field 'empty'");
    view = finder.findRequiredView(source, R.id.rl_info, "field 'rl_info'");
    target.rl_info = finder.castView(view, R.id.rl_info, "field 'rl_info'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the same ten fields that bind set drops the activity's references to the view tree.
    target.vip_img = null;
    target.tv_vip_name = null;
    target.tv_vip_price = null;
    target.tv_vip_day = null;
    target.tv_total_price = null;
    target.tv_sure_price = null;
    target.tv_to_order = null;
    target.go_back = null;
    target.empty = null;
    target.rl_info = null;
  }
}
