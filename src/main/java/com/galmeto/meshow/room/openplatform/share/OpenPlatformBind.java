/*
 * Opens a third-party login page in a WebView and hands the platform's redirect back to the
 * SharePlatform taken from the intent. onCreate shows a loading dialog, clears cookies, installs
 * both clients and then loads the platform's login URL. BindWebViewClient catches URLs that begin
 * with the redirect URL and passes them to handleRedirect. The shared loadingDialog is hidden when
 * page progress reaches 100, when a redirect is handled, or in onDestroy.
 */
package com.galmeto.meshow.room.openplatform.share;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

/**
 * 第三方平台授权绑定
 * 
 */
public class OpenPlatformBind extends BaseActivity {

	public final static String LOG_TAG = OpenPlatformBind.class.getSimpleName();
	private WebView webView;
	private ProgressDialog loadingDialog;
	
	private SharePlatform platform;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, because Android throws if a window
		// feature is requested after content is set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kk_meshow_openplatform_bind);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(R.string.app_name);
		loadingDialog.setMessage(getString(R.string.kk_loading));
		// The dialog is visible before any page starts loading and stays up until progress reaches
		// 100 or a redirect is handled.
		loadingDialog.show();

		webView = (WebView) findViewById(R.id.webview);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		
		// The CookieSyncManager instance is created before CookieManager is used, so the login
		// page starts without cookies from earlier sessions.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie(); // 清除cookie
		webView.setWebViewClient(new BindWebViewClient());
		webView.setWebChromeClient(new BindWebChromeClient());
		
		platform = (SharePlatform) getIntent().getSerializableExtra("com.galmeto.meshow.room.openplatform.share.platform");
		// When the extra is missing, the finish dialog is shown and no URL loads, so neither
		// client receives any page events.
		if (platform == null) {
			CommonUtil.showFinishDialog(this, R.string.kk_init_failed);
			return;
		}
		webView.loadUrl(platform.getLoginUrl(this));
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed before super.onDestroy.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	private class BindWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DebugLog.info(LOG_TAG, "shouldOverrideUrlLoading->" + url);
			boolean res;
			// The match is by prefix, so a redirect that carries extra query parameters after the
			// registered URL is still caught.
			if (url.startsWith(platform.getRedirectUrl())) {
				// If the dialog is showing, its message is reset; if it was hidden, it is shown
				// again while the platform handles the redirect.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.setMessage(getString(R.string.kk_loading));
				}
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				DebugLog.info(LOG_TAG, "login complete and try to get uid->" + url);
				// When handleRedirect returns false, the dialog stays up and the platform is left
				// to finish the flow.
				boolean handled = platform.handleRedirect(OpenPlatformBind.this, url);
				if (handled && loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Returning true keeps the WebView from navigating to the redirect URL itself.
				res = true;
			} else {
				res = super.shouldOverrideUrlLoading(view, url);
			}
			return res;
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			DebugLog.debug(LOG_TAG, "onPageFinished URL: " + url);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Cancelling stops loading any page that has a certificate error.
			handler.cancel();
		}
		
	}

	private class BindWebChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(@SuppressWarnings("UnusedParameters") WebView window) {
			// A page that closes its window through script is treated like a back press on this
			// activity.
			OpenPlatformBind.this.onBackPressed();
			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(@SuppressWarnings("UnusedParameters") WebView view, int newProgress) {
			DebugLog.info(LOG_TAG, "onProgressChanged->" + newProgress);
			// Progress 100 means the page has fully loaded, so the dialog is hidden. Later loads
			// at 100 do nothing because of the isShowing check.
			if (newProgress == 100 && loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			super.onProgressChanged(view, newProgress);
		}

	}



}
