/*
 * Shows the help page in a WebView that stays hidden behind a progress bar and error text until
 * loading reaches 74. ServiceWebViewClient sends room links to CommonUtil.enterRoomByIdWithTag
 * through handleRoomUrl and parseRoomId. It hands chat and tel links to other activities and loads
 * every other link itself. ProgressChromeClient records progress in pro, which onResume reads to
 * decide whether to show the loading views again.
 */
package com.galmeto.meshow.main.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;

public class ServerServiceCenter extends BaseActivity {
	private static WebView webView;
	private static final String TAG = ServerServiceCenter.class.getSimpleName();
	private ProgressBar progressBar;
	private TextView errorView;
	/** 房间链接前缀 */
	private final String roomUrlPrefix = "http://shows.example/m/?roomid=";
	/**
	 * Equal to the 31 characters of roomUrlPrefix; parseRoomId skips this many characters to reach
	 * the id.
	 */
	private final int roomUrlPrefixLength = 31;
	private final String baseUrl = "http://shows.example/";
	private final int baseUrlLength = 21;

	private int pro = 0;
	/**
	 * Set when a chat link is handed to another app; onResume then steps the WebView back one
	 * entry and clears the flag.
	 */
	private boolean isAnswerWanted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kk_service_webview);
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.progress_center);
		errorView = (TextView) findViewById(R.id.error_info);
		webView = (WebView) findViewById(R.id.webview);
		webView.setVisibility(View.INVISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setClickable(true);

		webView = (WebView) findViewById(R.id.webview);
		webView.setVisibility(View.INVISIBLE);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// 设置支持缩放
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(true);

		webView.setWebViewClient(new ServiceWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());

		webView.loadUrl("http://shows.example/m/help/serviceAndroid.html");
	}

	@Override
	protected void onPause() {
		super.onPause();
		progressBar.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);

		if (!isFinishing()) {
			// Message type 2000 is broadcast only when the activity pauses while staying alive,
			// not when it is closing.
			AppMessage msg = new AppMessage(2000, 0L, 0, null, null, null);
			MessageCenter.getInstance().sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		if (isAnswerWanted) {
			webView.goBack();
			isAnswerWanted = false;
		}

		// Below 74 the page counts as not ready, so the loading views come back when the screen
		// resumes; ProgressChromeClient hides them again once progress passes that mark.
		if (pro < 74) {
			progressBar.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}

		super.onResume();

		StatRemark.report(this, "171", "99");
	}

	public void onBackPressed() {
		super.onBackPressed();
		StatRemark.report(this, "171", "97");
	}

	@Override
	protected void onDestroy() {
		WebView ownView = (WebView) findViewById(R.id.webview);
		// The static field is cleared only while it still points at this activity's view.
		if (webView == ownView) {
			webView = null;
		}
		if (ownView != null) {
			ownView.destroy();
		}
		super.onDestroy();
	}

	private boolean handleRoomUrl(String url) {

		boolean isHandle = true;
		// A positive id opens the room and returns true; 0 returns false, so the caller goes on
		// with its own handling.
		long roomId = parseRoomId(url);
		if (roomId > 0) {
			CommonUtil.enterRoomByIdWithTag(this, roomId, roomId, 1, 1, null);
		} else {
			isHandle = false;
		}
		return isHandle;
	}

	/**
	 * @description 解析房间链接的ID
	 *
	 * @param url
	 *            : 房间链接
	 * @return
	 */
	private long parseRoomId(String url) {

		if (TextUtils.isEmpty(url)) {
			DebugLog.error(TAG, "url error ==>" + url);
			finish();
		}

		long roomId = 0L;
		try {
			if (url.startsWith(roomUrlPrefix)) {
				roomId = Long.valueOf(url.substring(url.indexOf(roomUrlPrefix) + roomUrlPrefixLength,
						url.length()));
			} else if (url.startsWith(baseUrl)) {
				roomId = Long.valueOf(url.substring(url.indexOf(baseUrl) + baseUrlLength, url.length()));
			}

		} catch (NumberFormatException e) {
			DebugLog.info(TAG, "not room url");
		}

		DebugLog.info(TAG, "roomId=" + roomId);
		return roomId;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			// After onBackPressed the parent tab host is finished too, and the key is reported as
			// not consumed.
			this.getParent().finish();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	private class ServiceWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (handleRoomUrl(url)) {
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true means the WebView never follows a link by itself. The chat link is
			// opened externally only when the package named here is installed with version code 82
			// or higher, and links not matched below are loaded with loadUrl.
			if (!handleRoomUrl(url)) {
				if (url.startsWith("mqqwpa://im/chat")) {
					PackageInfo pi = null;
					try {
						pi = getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (pi != null && pi.versionCode >= 82) {
						DebugLog.debug(TAG, "is installed");

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						isAnswerWanted = true;
					} else {
						DebugLog.debug(TAG, "not installed");
					}
				} else if (url.indexOf("tel:") >= 0) {
					String tel = url.replaceAll("//", "");
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tel));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
			}

			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			DebugLog.info(TAG, "onReceivedSslError...");
			// Any SSL error cancels the load.
			handler.cancel();
		}
	}

	private class ProgressChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			pro = newProgress;
			// At 74 or more the WebView is shown and the loading views hidden; below that the
			// reverse, so a new load hides the page again.
			if (newProgress >= 74) {
				if (progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
				if (errorView.isShown())
					errorView.setVisibility(View.GONE);

				if (!webView.isShown())
					webView.setVisibility(View.VISIBLE);
			}

			else {

				if (webView.isShown())
					webView.setVisibility(View.INVISIBLE);

				if (!progressBar.isShown())
					progressBar.setVisibility(View.VISIBLE);

				if (!errorView.isShown())
					errorView.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
