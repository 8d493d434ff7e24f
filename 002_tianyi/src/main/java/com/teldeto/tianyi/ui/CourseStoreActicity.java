/*
 * Shows the user's favourited courses as a paged pull-to-refresh list. Each request goes to
 * GN100Api.getStoreCourses with the current uid, page and page size. The single shared
 * responseHandler then rebuilds or extends the courses list and creates or refreshes MyAdapter.
 * Pulling down resets page to 1 and makes the next result replace the list, while pulling up asks
 * for the next page and appends it. The EmptyLayout serves as the loading, network-error and
 * no-data view, and the list is hidden while it shows loading or an error.
 */
package com.teldeto.tianyi.ui;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.MyStoreBean;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 收藏界面
 */
public class CourseStoreActicity extends BaseFragmentActivity {
	@Bind(R.id.list_view)
	PullToRefreshListView list_view;
	@Bind(R.id.go_back)
	RelativeLayout go_back;
	@Bind(R.id.empty_layout)
	EmptyLayout empty;
	private MyAdapter adapter;
	private final String className = CourseStoreActicity.class.getCanonicalName();
	private List<MyStoreBean.ResultEntity.DataEntity> courses = new ArrayList<MyStoreBean.ResultEntity.DataEntity>();
	/**
	 * Set true by pull-down and false by pull-up; onSuccess reads it to decide whether the list is
	 * cleared before the new page is appended.
	 */
	private boolean refreshing = false;
	/**
	 * 1-based page requested next; it is overwritten by the page number the server reports in each
	 * successful response.
	 */
	private int page = 1;
	private int pageSize = 20;
	private List<MyStoreBean.ResultEntity.DataEntity> latestCourses;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_course_store;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		// Starts in the loading state with the list hidden until the first response arrives.
		showLoading();
		go_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		loadCourses();
		setRefreshListener();
		setItemClickListener();
	}

	private void setItemClickListener() {
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			}
		});
	}

	private void setRefreshListener() {
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = true;
				page = 1;
				loadCourses();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = false;
				// The page is advanced before the request; pull-up is only offered while onSuccess
				// leaves the mode at BOTH.
				page++;
				loadCourses();
			}
		});
	}

	private void loadCourses() {

		GN100Api.getStoreCourses(UserManager.getInstance().getUid() + "", page, pageSize, responseHandler);
	}

	private final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler(
			"UTF-8") {
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			TLog.log(className, responseString + " = responseString");
			list_view.onRefreshComplete();
			showNetworkError();
			// Tapping the error layout retries the same page, showing the loading state again
			// first.
			empty.setOnLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();
					loadCourses();
				}
			});
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
			TLog.log(className, responseString + " = onSuccess");
			list_view.onRefreshComplete();
			try {
				MyStoreBean result = StringUtil.jsonToBean(responseString, MyStoreBean.class);
				if (result.OK()) {
					if (refreshing) {
						// Clearing and notifying here drops the old rows before addCourses adds
						// the new page.
						courses.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					int totalPage = result.getResult().getTotalPage();
					String item_page = result.getResult().getPage();
					page = Integer.parseInt(item_page);
					// Pull-up stays available only while pages remain: with totalPage 3 and page
					// "2" the mode is BOTH, and with page "3" only pull-down is left.
					if (totalPage == 1 || totalPage == page) {
						list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						list_view.setMode(PullToRefreshBase.Mode.BOTH);
					}
					latestCourses = result.getResult().getData();
					addCourses(latestCourses);
				} else {
					empty.setNoDataContent("您还未收藏课程");
					empty.setErrorType(EmptyLayout.NO_DATA);
				}
			} catch (Exception e) {
				// Reached when the JSON mapping, or Integer.parseInt of the page field, cannot
				// handle the body; it is shown as a no-data state with a data-error text.
				empty.setNoDataContent("数据异常");
				empty.setErrorType(EmptyLayout.NO_DATA);
			}
		}
	};

	/**
	 * Appends one page to the shared courses list. The adapter is created on the first non-empty
	 * page and only notified after that, and a null or empty page shows the no-favourites text
	 * instead.
	 */
	private void addCourses(List<MyStoreBean.ResultEntity.DataEntity> courses) {
		if (courses == null || courses.size() == 0) {
			empty.setNoDataContent("您还未收藏课程");
			empty.setErrorType(EmptyLayout.NO_DATA);
			return;
		}
		this.courses.addAll(courses);
		showList();
		if (adapter == null) {
			adapter = new MyAdapter();
			list_view.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(CourseStoreActicity.this, R.layout.list_item_vip_course, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A price of exactly "0" gets a struck-through gray price and the tv_dec label. Any
			// other value clears all paint flags and hides the label, which is needed because
			// recycled rows keep the previous item's flags and visibility.
			if (courses.get(position).getPrice().equals("0")) {
				holder.tv_vip_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_dec.setVisibility(View.VISIBLE);
				holder.tv_vip_price.setTextColor(getResources().getColor(R.color.text_gray));
			} else {
				holder.tv_vip_price.getPaint().setFlags(0);
				holder.tv_dec.setVisibility(View.GONE);
				holder.tv_vip_price.setTextColor(getResources().getColor(R.color.text_ff711b));
			}
			holder.tv_vip_price.setText("￥" + courses.get(position).getPrice());
			holder.tv_course_name.setText(courses.get(position).getCourseName());
			holder.tv_people_num.setText(courses.get(position).getUserTotal() + " 人学习");
			// 使用ImageLoader显示图片
			ImageLoader.getInstance().displayImage(
					courses.get(position).getCourseImg(), holder.course_img,
					AppContext.getInstance().courseOptions);
			// The listener captures this row's position, so tapping the row opens the detail page
			// for the course with that course id.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.showCourseDetail(CourseStoreActicity.this, courses.get(position).getCourseId() + "");
				}
			};
			holder.ll_item.setOnClickListener(clickListener);
			return convertView;
		}
	}

	static class ViewHolder {
		@Bind(R.id.course_img)
		ImageView course_img;
		@Bind(R.id.tv_main_title)
		TextView tv_course_name;
		@Bind(R.id.tv_vip_price)
		TextView tv_vip_price;
		@Bind(R.id.tv_people_num)
		TextView tv_people_num;
		@Bind(R.id.tv_dec)
		TextView tv_dec;
		@Bind(R.id.ll_item)
		LinearLayout ll_item;

		/**
		 * Fills the six fields through the ViewHolder binder; getView creates one holder per
		 * inflated row and keeps it in the view's tag.
		 */
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * Loading and network error both hide the list so that only the empty layout is visible;
	 * showList is the only method here that makes the list visible again.
	 */
	public void showLoading() {
		empty.setErrorType(EmptyLayout.LOADING);
		hideList();
	}

	public void showNetworkError() {
		empty.setErrorType(EmptyLayout.NETWORK_ERROR);
		hideList();
	}

	public void showList() {
		list_view.setVisibility(View.VISIBLE);
		empty.dismiss();
	}

	public void hideList() {
		list_view.setVisibility(View.GONE);
	}
}
