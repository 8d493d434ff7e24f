/*
 * Binds the four views that HomepageCourseListFragment marks with @Bind, looking each one up by
 * its resource id and casting it to the field's type. A missing view fails with a message that
 * quotes the field name. unbind clears the same four fields.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class HomepageCourseListFragment$$ViewBinder<T extends com.teldeto.tianyi.fragment.HomepageCourseListFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.rv_course_type, "field 'rvCourseItemType'");
		target.rvCourseItemType = finder.castView(view, R.id.rv_course_type, "field 'rvCourseItemType'");
		view = finder.findRequiredView(source, R.id.srl, "field 'swipeRefreshLayout'");
		target.swipeRefreshLayout = finder.castView(view, R.id.srl, "field 'swipeRefreshLayout'");
		view = finder.findRequiredView(source, R.id.empty_layout, "field 'empty'");
		target.empty = finder.castView(view, R.id.empty_layout, "field 'empty'");
		view = finder.findRequiredView(source, R.id.ll_UI, "field 'UI'");
		target.UI = finder.castView(view, R.id.ll_UI, "field 'UI'");
	}

	@Override
	public void unbind(T target) {
		// Clearing the fields drops the references to the old views, so the fragment must not
		// touch them until bind has run again for a new view.
		target.rvCourseItemType = null;
		target.swipeRefreshLayout = null;
		target.empty = null;
		target.UI = null;
	}
}
