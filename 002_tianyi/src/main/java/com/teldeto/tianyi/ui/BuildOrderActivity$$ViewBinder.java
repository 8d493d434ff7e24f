/*
 * Binds the thirteen view fields of BuildOrderActivity to the inflated layout: header, course
 * image and name, price and discount lines, coupon row, order button, empty layout and lesson tip.
 * It clears them again on unbind, and the activity may only touch these fields between bind and
 * unbind.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class BuildOrderActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.BuildOrderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id goes through findRequiredView, which throws naming the quoted field if the view is
   * missing, and then through castView, which converts the found view to the field's declared
   * type.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view = finder.findRequiredView(source, R.id.iv_order, "field 'ivOrder'");
    target.ivOrder = finder.castView(view, R.id.iv_order, "field 'ivOrder'");
    view = finder.findRequiredView(source, R.id.tv_order_name, "field 'tvOrderName'");
    target.tvOrderName = finder.castView(view, R.id.tv_order_name, "field 'tvOrderName'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.tv_price, "field 'tvPrice'");
    view = finder.findRequiredView(source, R.id.tv_favourable, "field 'tvFavourable'");
    target.tvFavourable = finder.castView(view, R.id.tv_favourable, "field 'tvFavourable'");
    view = finder.findRequiredView(source, R.id.tv_favourable_rule, "field 'tvFavourableRule'");
    target.tvFavourableRule = finder.castView(view, R.id.tv_favourable_rule, "field 'tvFavourableRule'");
    view = finder.findRequiredView(source, R.id.rl_coupon, "field 'rlCoupon'");
    target.rlCoupon = finder.castView(view, R.id.rl_coupon, "field 'rlCoupon'");
    view = finder.findRequiredView(source, R.id.tv_total_price, "field 'tvTotalPrice'");
    target.tvTotalPrice = finder.castView(view, R.id.tv_total_price, "field 'tvTotalPrice'");
    view = finder.findRequiredView(source, R.id.tv_sure_price, "field 'tvSurePrice'");
    target.tvSurePrice = finder.castView(view, R.id.tv_sure_price, "field 'tvSurePrice'");
    view = finder.findRequiredView(source, R.id.tv_to_order, "field 'tvToOrder'");
    target.tvToOrder = finder.castView(view, R.id.tv_to_order, "field 'tvToOrder'");
    // emptyLayout is bound like the others, so the layout must contain this id even though the
    // view is hidden once the order info has loaded.
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.empty_layout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.tv_course_tip, "field 'tvCourseTip'");
    target.tvCourseTip = finder.castView(view, R.id.tv_course_tip, "field 'tvCourseTip'");
    view = finder.findRequiredView(source, R.id.iv_plan_live, "field 'ivPlanLive'");
    target.ivPlanLive = finder.castView(view, R.id.iv_plan_live, "field 'ivPlanLive'");
  }

  /**
   * Nulling the fields lets the views be released with the activity; reading any of them
   * afterwards yields null.
   */
  @Override public void unbind(T target) {
    target.goBack = null;
    target.ivOrder = null;
    target.tvOrderName = null;
    target.tvPrice = null;
    target.tvFavourable = null;
    target.tvFavourableRule = null;
    target.rlCoupon = null;
    target.tvTotalPrice = null;
    target.tvSurePrice = null;
    target.tvToOrder = null;
    target.emptyLayout = null;
    target.tvCourseTip = null;
    target.ivPlanLive = null;
  }
}
