/*
 * ButterKnife binder for one row holder of the favourites list. bind finds six required views by
 * id inside the row view passed as source and casts each one to the holder's field type, and
 * unbind nulls them again. The holder's constructor reaches this binder through
 * ButterKnife.bind(this, view).
 */
package com.teldeto.tianyi.ui;

import com.teldeto.tianyi.R;

public class CourseStoreActicity$ViewHolder$$ViewBinder<T extends com.teldeto.tianyi.ui.CourseStoreActicity.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    target.course_img = finder.castView(finder.findRequiredView(source, R.id.course_img, "field 'course_img'"), R.id.course_img, "field 'course_img'");
    // The name field is read from the tv_main_title view, so the row layout must contain that id
    // rather than one matching the field name.
    target.tv_course_name = finder.castView(finder.findRequiredView(source, R.id.tv_main_title, "field 'tv_course_name'"), R.id.tv_main_title, "field 'tv_course_name'");
    target.tv_vip_price = finder.castView(finder.findRequiredView(source, R.id.tv_vip_price, "field 'tv_vip_price'"), R.id.tv_vip_price, "field 'tv_vip_price'");
    target.tv_people_num = finder.castView(finder.findRequiredView(source, R.id.tv_people_num, "field 'tv_people_num'"), R.id.tv_people_num, "field 'tv_people_num'");
    target.tv_dec = finder.castView(finder.findRequiredView(source, R.id.tv_dec, "field 'tv_dec'"), R.id.tv_dec, "field 'tv_dec'");
    target.ll_item = finder.castView(finder.findRequiredView(source, R.id.ll_item, "field 'll_item'"), R.id.ll_item, "field 'll_item'");
  }

  @Override public void unbind(T target) {
    target.course_img = null;
    target.tv_course_name = null;
    target.tv_vip_price = null;
    target.tv_people_num = null;
    target.tv_dec = null;
    target.ll_item = null;
  }
}
