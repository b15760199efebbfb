package com.galmeto.meshow.util;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.meshow.AppSettings;

/**
 * Shows the notice page named by the config's notice url in a dialog. The notice counts as seen
 * as soon as it is shown, so it appears once per install.
 */
public class NoticeDialogHelper {

	private final Activity activity;

	public NoticeDialogHelper(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		if (activity.isFinishing()) {
			return;
		}
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay inside the dialog's page.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ConfigHolder.getInstance().getConfig().getNoticeUrl());

		Dialog dialog = new Dialog(activity, R.style.Theme_KKDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(webView);
		dialog.show();
		AppSettings.getInstance().setNoticeShown(true);
	}
}
