/*
 * Receives the Tencent SDK's authorization result and stores the returned credentials. It works in
 * one of two modes chosen by the constructor. With a QqLoginer it shows a logging-in dialog and
 * calls notifyLoginCancel on that loginer; with a QqSharePlatform it binds the share account and
 * dispatches message type 10096. Before either branch runs, the openid, access token and expiry
 * are saved to AppSettings and set on the shared Tencent instance. Errors and cancels only dismiss
 * the dialog, and errors are also shown as a toast.
 */
package com.galmeto.meshow.account.openplatform;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.openplatform.share.QqSharePlatform;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqAuthListener implements IUiListener {

	private Context context;
	private static final String TAG = QqAuthListener.class.getSimpleName();
	private QqLoginer callback;
	private QqSharePlatform shareHelper;

	public QqAuthListener(Context activity, QqLoginer listenser) {
		// Each constructor sets exactly one of callback and shareHelper, and onComplete branches
		// on whether shareHelper is null.
		if (activity == null || listenser == null) {
			throw new NullPointerException("init fail.");
		}
		this.context = activity;
		this.callback = listenser;
	}
	
	public QqAuthListener(Context activity, QqSharePlatform shareHelper) {
		if (activity == null || shareHelper == null) {
			throw new NullPointerException("init fail.");
		}
		this.context = activity;
		this.shareHelper = shareHelper;
	}

	private CustomProgressDialog loadingDialog;
	private void showLoading() {
		// The dialog is built once and reused until hideLoading drops it.
		if (loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(context);
			loadingDialog.setMessage(context.getString(R.string.kk_logining));
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		// Only a showing dialog is dismissed and dropped; a hidden one is kept for reuse by
		// showLoading.
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onComplete(Object response) {
		JSONObject obj = (JSONObject) response;
		DebugLog.info(TAG, "oncomplete==" + obj);
		// 如果拿不到OPENID，就登录失败
		String openId = null;
		String expires_in = null;
		String accessToken = null;
		int expiresAt = 0;
		// A missing key just leaves its value null or 0; JSON errors are printed, and the openid
		// check below still decides the outcome.
		try {
			if (obj.has("openid")) {// openid
				openId = obj.getString("openid");
			}
			if (obj.has("access_token")) {// 校验码
				accessToken = obj.getString("access_token");
			}
			if(obj.has("expires_in")){
				// The raw string is kept even if it is not numeric, in which case expiresAt stays
				// 0; "7776000" gives both the string and 7776000.
				try {
					expires_in = obj.getString("expires_in");
					expiresAt = Integer.valueOf(obj.getString("expires_in"));//过期时间
				} catch (NumberFormatException e) {
					e.printStackTrace();
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(TextUtils.isEmpty(openId)){
			CommonUtil.showShortToastById(context, R.string.kk_login_qq_openid_failed);
		}else{
			AppSettings.getInstance().saveQqToken(openId,accessToken,expiresAt);
			RoomCommonUtils.getTencent().setOpenId(openId);
			RoomCommonUtils.getTencent().setAccessToken(accessToken,expires_in);
			if (shareHelper != null) {
				shareHelper.bindAccount(context);
				MessageCenter.getInstance().dispatch(new AppMessage(10096, 0L, -1, null,null, null));
			}else{
				// notifyLoginCancel dispatches message type 302 through MessageCenter.
				showLoading();
				callback.notifyLoginCancel();
			}
		}
	}

	@Override
	public void onError(UiError error) {
		DebugLog.error(TAG, "onError==" + String.valueOf(error.errorCode));
		DebugLog.error(TAG, "onError==" + error.errorDetail);
		DebugLog.error(TAG, "onError==" + error.errorMessage);
		// An empty SDK message falls back to the generic server-error string.
		if(TextUtils.isEmpty(error.errorMessage)){
			CommonUtil.showShortToastById(context, R.string.kk_login_qq_server_error);
		}else{
			CommonUtil.showShortToast(context, error.errorMessage);
		}
		hideLoading();
	}

	@Override
	public void onCancel() {
		DebugLog.info(TAG, "oncancel");
		hideLoading();
	}

	/**
	 * Drops the context; showLoading and the toasts in this class read this field.
	 */
	public void detachContext(){
		context = null;
	}
}
