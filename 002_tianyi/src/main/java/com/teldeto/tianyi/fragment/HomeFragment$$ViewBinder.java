/*
 * Connects HomeFragment's annotated fields to views found in the given source and clears them
 * again, so bind and unbind bracket the lifetime of those views.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and is required to exist; castView converts it to the field's
   * type, while tvCenter and tabLayoutContent are plain View fields and take the result directly.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ib_home_right, "field 'ibRight'");
    target.ibRight = finder.castView(view, R.id.ib_home_right, "field 'ibRight'");
    view = finder.findRequiredView(source, R.id.emptyLayout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.emptyLayout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = view;
    view = finder.findRequiredView(source, R.id.tab_layout_content, "field 'tabLayoutContent'");
    target.tabLayoutContent = view;
    view = finder.findRequiredView(source, R.id.school, "field 'school'");
    target.school = finder.castView(view, R.id.school, "field 'school'");
  }

  /**
   * Nulling every bound field drops the fragment's references to the old views.
   */
  @Override public void unbind(T target) {
    target.ibRight = null;
    target.emptyLayout = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.tvCenter = null;
    target.tabLayoutContent = null;
    target.school = null;
  }
}
