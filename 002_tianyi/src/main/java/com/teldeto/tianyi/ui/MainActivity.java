/*
 * Hosts three bottom tabs. Each tab's fragment is created on first selection, then hidden or shown
 * rather than replaced. onCreate binds the views and selects tab 0. initComponents then starts the
 * video download service, checks for updates, honours a "selected" extra, registers a receiver for
 * user-change broadcasts and fetches the unread message count. onResume logs the user out when the
 * stored token time is missing or too old, and onDestroy unregisters the receiver and releases the
 * message-count manager.
 */
package com.teldeto.tianyi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.AppManager;
import com.teldeto.tianyi.GetNewMessageNumManger;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UpdateManager;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.fragment.AllClasssifyFragment;
import com.teldeto.tianyi.fragment.HomeFragment;
import com.teldeto.tianyi.fragment.MineFragment;
import com.teldeto.tianyi.service.DownLoadVideoService;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * APP首页，从底部按钮开始
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * log tag
	 */
	private static final String logTag = MainActivity.class.getCanonicalName();

	/**
	 * tab views
	 */
	private View[] tabViews;

	@Bind(R.id.rl_tab_1)
	RelativeLayout rlTab1;
	@Bind(R.id.rl_tab_2)
	RelativeLayout rlTab2;
	@Bind(R.id.rl_tab_3)
	RelativeLayout rlTab3;

	/**
	 * Fragment 管理器
	 */
	private FragmentManager fragmentManager;

	/**
	 * 当前选中的 tab 位置
	 */
	private int selectedPosition = -1;

	/**
	 * 每个 tab 对应的 fragment
	 */
	private Class<? extends Fragment> [] fragmentClasses = new Class[] {
			HomeFragment.class,
			AllClasssifyFragment.class,
			MineFragment.class
	};

	/**
	 * 存放tab对应的fragment
	 */
	public Map<Integer, Fragment> fragmentMap = new HashMap<>();

	/**
	 * Set false in onStop once TDevice reports the app is no longer in the foreground, and set
	 * true again in onStart, so each enter or leave log fires once per transition.
	 */
	private boolean isForeground = true;

	/**
	 * 接收個人改變信息的刷新事件
	 */
	private MyReceiver userChangeReceiver;

	/**
	 * 双击退出帮助类
	 */
	private DoubleClickExitHelper doubleClickExitHelper;

	/**
	 * 不保存实例状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TLog.log(logTag, "onCreate");
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		// Binding must run before initTabs, which puts rlTab1 to rlTab3 into tabViews and attaches
		// listeners to them.
		ButterKnife.bind(this);

		initTabs();
		initComponents();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Only RESULT_OK results are forwarded, and only to the fragment of the currently
			// selected tab.
			fragmentMap.get(selectedPosition).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 初始化tab
	 */
	public void initTabs() {
		doubleClickExitHelper = new DoubleClickExitHelper(this);
		fragmentManager = getSupportFragmentManager();

		tabViews = new View[]{
				rlTab1, rlTab2, rlTab3
		};

		for (int index = 0, size = tabViews.length; index < size; index++) {
			tabViews[index].setOnClickListener(this);
		}

		// On this first call selectedPosition is -1, so HomeFragment is added and nothing is
		// hidden.
		selectTab(0);
	}

	/**
	 * 初始化方法，将其他的主要方法集合起来
	 */
	public void initComponents() {
		Intent intent = new Intent(this, DownLoadVideoService.class);
		startService(intent);

		checkUpdate();
		// Runs after initTabs, so an intent extra "selected" of 2 switches from tab 0 to the
		// MineFragment tab.
		selectFromIntent();
		registerUserReceiver();
		checkNewMessages();

		handleIntent(getIntent());
	}

	private void handleIntent(Intent intent) {
		try {
			final String courseId = intent.getStringExtra("EXTRA_COURSE_ID");
			final String planId = intent.getStringExtra("EXTRA_PLAN_ID");

			// A non-empty course id opens the course after 500 ms through a Handler made on the
			// main thread; planId is passed even when it is null.
			if (! (courseId == null || courseId.isEmpty())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						UIHelper.showCourse(MainActivity.this, courseId, planId);
					}
				}, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkNewMessages() {
		GetNewMessageNumManger.getInstance(this).fetchNewMessageNum();
	}

	private void selectFromIntent() {
		if (getIntent().getIntExtra("selected", 0) == 2) {
			selectTab(2);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isForeground) {
			isForeground = true;
			TLog.logInfo(logTag, "进入前台");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TLog.log(logTag, "onResume");
		if (UserManager.getInstance().isLoggedIn()) {
			String tokenLiveTime = AppContext.getInstance().getConfig("user.token.time");
			if (!TextUtils.isEmpty(tokenLiveTime)) {
				// The stored value is a millisecond timestamp compared with currentTimeMillis:
				// stored time T keeps the session until T + 1641600000 ms (19 days), and after
				// that the user is logged out.
				long liveTime = Long.parseLong(tokenLiveTime);
				if (System.currentTimeMillis() - liveTime > 1641600000L) {
					//token过期后自动退出登录
					UserManager.getInstance().logout();
					ToastUtil.showToast("登录过期，请重新登录");
				}
			} else {
				// A logged-in user with no stored token time is logged out in the same way.
				UserManager.getInstance().logout();
				ToastUtil.showToast("登录过期，请重新登录");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 应用退到后台
		if (!TDevice.isAppOnForeground(this)) {
			isForeground = false;
			TLog.logInfo(logTag, "退出前台");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TLog.log(logTag, "onDestroy");
		// Pairs with registerUserReceiver, which runs from onCreate.
		unregisterReceiver(userChangeReceiver);
		GetNewMessageNumManger.getInstance(MainActivity.this).release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && AppContext.getBooleanPref("KEY_DOUBLE_CLICK_EXIT", true)) {
			// While the preference is true (its default), the helper decides the back key and its
			// return value is used as-is.
			return doubleClickExitHelper.handleKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 选择当前tab的方法
	 */
	public void selectTab(int position) {
		TLog.log(logTag, " position = " + position + " , mCurrentSelectedPosition = " + selectedPosition);
		// Selecting the tab that is already current does nothing.
		if (selectedPosition != position) {
			try {
				Fragment fragment = fragmentMap.get(position);

				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if (selectedPosition != -1) {
					// The previous fragment is hidden, not removed, so its views and state survive
					// tab switches.
					fragmentTransaction.hide(fragmentMap.get(selectedPosition));
				}

				if (fragment == null) {
					// Created by reflection through the no-arg constructor, cached in fragmentMap
					// under its position, and added to ll_container.
					fragment = fragmentClasses[position].newInstance();
					fragmentMap.put(position, fragment);
					fragmentTransaction.add(R.id.ll_container, fragment);
				} else {
					fragmentTransaction.show(fragment);
				}
				fragmentTransaction.commit();

				this.selectedPosition = position;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			// Only the tab view at position is marked selected; every other tab view is cleared.
			for (int index = 0, size = tabViews.length; index < size; index++) {
				if (index == position) {
					tabViews[index].setSelected(true);
				} else {
					tabViews[index].setSelected(false);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_tab_1:
				selectTab(0);
				break;
			case R.id.rl_tab_2:
				selectTab(1);
				break;
			case R.id.rl_tab_3:
				selectTab(2);
				break;
			default:
				break;
		}
	}

	private void registerUserReceiver() {
		userChangeReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Only the USER_CHANGE action is registered.
		filter.addAction("com.gn100.action.USER_CHANGE");
		registerReceiver(userChangeReceiver, filter);
	}

	/**
	 * 檢查更新
	 */
	private void checkUpdate() {
		UpdateManager updateManager = new UpdateManager(this, false, true);
		updateManager.checkVersion();
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast refreshes the unread message count before the action is read.
			GetNewMessageNumManger.getInstance(MainActivity.this).fetchNewMessageNum();
			String action = intent.getAction();
			switch (action) {

			}
		}
	}
}
