/*
 * Shows a web page in an in-app WebView, starting from the URL passed in the launch intent, with a
 * title bar and a bottom toolbar for back, forward, reload and opening in the external browser.
 * initViews wires the click listeners, loads the toolbar animations and then configures the
 * WebView, and initData loads the page. Touches on the page pass through a gesture detector so a
 * double tap slides the toolbar out or back in. The WebView's progress callbacks set the title
 * and, for the app's own hosts, the login cookie.
 */
package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.ApiHttpClient;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.widget.ProgressWebView;

public class BrowserActivity extends BaseFragmentActivity implements
		ProgressWebView.OnProgressWebViewListener {

	@Bind(R.id.go_back)
	ViewGroup goBack;
	@Bind(R.id.tv_center)
	TextView tvCenter;
	@Bind(R.id.webview)
	ProgressWebView webview;
	@Bind(R.id.browser_back)
	ImageView browserBack;
	@Bind(R.id.browser_forward)
	ImageView browserForward;
	@Bind(R.id.browser_refresh)
	ImageView browserRefresh;
	@Bind(R.id.browser_system_browser)
	ImageView browserSystemBrowser;
	@Bind(R.id.browser_bottom)
	LinearLayout browserBottom;

	private String url;
	private CookieManager cookieManager;

	/**
	 * Odd values mean the toolbar is showing: starting at 1, the first double tap (1) plays
	 * animOut, the second (2) plays animIn, and so on.
	 */
	private int tapCount = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_browser;
	}


	@Override
	public void initViews() {
		super.initViews();
		browserBack.setOnClickListener(this);
		browserForward.setOnClickListener(this);
		browserRefresh.setOnClickListener(this);
		browserSystemBrowser.setOnClickListener(this);
		goBack.setOnClickListener(this);
		cookieManager = CookieManager.getInstance();
		// The animations are loaded before initWebView attaches the gesture listener, so
		// onDoubleTap never sees them null.
		animIn = AnimationUtils.loadAnimation(this, R.anim.anim_in_from_bottom);
		animOut = AnimationUtils.loadAnimation(this,
				R.anim.anim_out_to_bottom);
		initWebView();
	}
	/**
	 * 初始化webview
	 */
	private void initWebView() {
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);// "允许加载JS",
		settings.setDomStorageEnabled(true);// "允许缓存",
		settings.setPluginState(WebSettings.PluginState.ON);// "允许播放视频",
		settings.setLoadWithOverviewMode(true);// "网页自适应屏幕",
		settings.setUseWideViewPort(true);// "支持viewport",
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// "滚动条",
		settings.setDatabaseEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		final GestureDetector gestureDetector = new GestureDetector(this,
				new MyGestureListener());

		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result lets the WebView keep handling the touches the
				// listener does not consume, so scrolling and links still work.
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		webview.setOnProgressWebViewListener(this);
	}


	/**
	 * 双击时切换底部工具栏的进入/退出动画
	 */
	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (tapCount % 2 == 0) {
				browserBottom.startAnimation(animIn);
			} else {
				browserBottom.startAnimation(animOut);
			}
			tapCount++;
			return super.onDoubleTap(e);
		}
	}

	private Animation animIn;
	private Animation animOut;

	@Override
	public void initData() {
		super.initData();
		url = getIntent().getStringExtra("browser_url");
		webview.loadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwarding the lifecycle lets the WebView pause and resume its own work together with
		// the activity.
		webview.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webview.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After destroy the WebView must not be called again.
		webview.destroy();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and closes the screen only when there is none.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			exit();
		}
	}

	protected void exit() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			exit();
			break;
		case R.id.browser_back:
			webview.goBack();
			break;
		case R.id.browser_forward:
			webview.goForward();
			break;
		case R.id.browser_refresh:
			// Reloads the page currently shown, which may differ from the starting URL after
			// navigation.
			webview.loadUrl(webview.getUrl());
			break;
		case R.id.browser_system_browser:
			try {
				// This opens the URL from the intent, not the current page; a null URL, or a
				// device with no app for the link, raises an exception that is caught and shown as
				// a toast.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				ToastUtil.showToast("网页地址错误");
			}
			break;
		}
	}



	@Override
	public void onPageStarted(WebView view, String url) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The session cookie goes only to the app's own server hosts, not to linked sites.
		String host = Uri.parse(url).getHost();
		if (UserManager.getInstance().isLoggedIn() && host != null
				&& (host.equals(Uri.parse(ApiHttpClient.getApiUrl("")).getHost())
				|| host.equals(Uri.parse(ApiHttpClient.getAbsoluteUrl("")).getHost()))) {
			cookieManager.setCookie(url, AppContext.getInstance().getConfig("cookie"));
		}
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		// The page's own title replaces the header text each time the WebView reports one.
		tvCenter.setText(title);
	}

}
