/*
 * Implements press-back-twice-to-exit for an activity. The first back press sets exitPending,
 * shows a toast and posts resetTask on the main looper to run 2000 ms later. A second back press
 * while still pending cancels that task and exits through AppManager. For example, presses at 0 s
 * and 1.5 s exit, while a second press at 2.5 s only restarts the cycle. Other keys return false
 * and are left unhandled.
 */
package com.teldeto.tianyi.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.teldeto.tianyi.AppManager;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.util.ToastUtil;

/**
 * 双击退出封装
 *
 */
public class DoubleClickExitHelper {
	private Activity activity;

	private boolean exitPending;

	private Handler handler;
	private Runnable resetTask = new Runnable() {

		@Override
		public void run() {
			exitPending = false;
		}
	};

	/**
	 * @param activity
	 *            当前所在Activity
	 */
	public DoubleClickExitHelper(Activity activity) {
		this.activity = activity;
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 按下返回键
	 * 
	 * @return 返回true表示事件已消费
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean handled = keyCode == KeyEvent.KEYCODE_BACK;
		if (handled) {
			if (exitPending) {
				// 取消可能发生的 handler
				handler.removeCallbacks(resetTask);
				// 退出应用
				AppManager.getInstance().exitApp(activity);
			} else {
				// 无任何按键，提示按下再次
				exitPending = true;
				ToastUtil.showToast(R.string.tip_double_click_exit);

				// 启动handler，在2秒内必须按下再次
				handler.postDelayed(resetTask, 2000);
			}
		}
		return handled;
	}
}
