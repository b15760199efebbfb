/*
 * QQ implementation of OpenPlatformLoginer. fetchUserInfo asks for the profile through
 * RoomCommonUtils, and UserInfoListener fills userInfo from the JSON and dispatches message type
 * 301, or sends the error form of 301 through notifyUserInfoError. startRegister then uses that
 * profile, with the openid and access token read from AppSettings, to open StartPhoneLogin; if no
 * nickname has been fetched yet it fetches instead. Because OpenPlatformRegiste receives the
 * loginer as a Serializable extra, userInfo travels with it.
 */
package com.galmeto.meshow.account.openplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.QqUserInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLoginer implements OpenPlatformLoginer
{
	private static final long serialVersionUID = 1L;
	private final String TAG = QqLoginer.class.getSimpleName();
	private final String nicknameKey = "nickname";
	private final String genderKey = "gender";
	private final String figureKey = "figureurl_2";
	private QqUserInfo userInfo = new QqUserInfo();
	@Override
	public void fetchUserInfo(Context activity)
	{
		DebugLog.info(TAG, "start get userinfo");
		RoomCommonUtils.requestQqUserInfo(activity, new UserInfoListener(activity));
	}
	private void notifyUserInfoError(Context context){
		DebugLog.error(TAG, "qq getuserinfo error");
		// Without a context the error text is empty; the message is dispatched either way.
		String errMsg = "";
		if(context!=null)
			errMsg = context.getString(R.string.kk_init_failed);

		MessageCenter.getInstance().dispatch(
				new AppMessage(301, -1L, 0, errMsg, null,
						null));
	}
	@Override
	public void startRegister(Context activity)
	{
		// An empty nickname means the profile has not been fetched, so a fetch starts instead, and
		// its 301 result leads OpenPlatformRegiste to call startRegister again.
		if(TextUtils.isEmpty(userInfo.nickname)){
			fetchUserInfo(activity);
			return;
		}else{
			DebugLog.info(TAG, "==>registe");
			userInfo.accessToken = AppSettings.getInstance().getQqAccessToken();
		}
		try
		{
			Intent regIntent = new Intent();
			// The activity class is looked up by name; any failure here, including a Context that
			// is not an Activity, is caught and only printed.
			regIntent.setClass(activity, Class.forName("com.galmeto.meshow.account.StartPhoneLogin"));
			regIntent.putExtra("loginFrom", ((Activity) activity).getIntent().getStringExtra("loginFrom"));
			// realLoginType 1 matches the code getPlatformType returns.
			regIntent.putExtra("realLoginType", 1);
			regIntent.putExtra("openPlatformOpenId", userInfo.openId);
			regIntent.putExtra("openPlatformNickName", userInfo.nickname);
			activity.startActivity(regIntent);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public void notifyLoginCancel(){
        MessageCenter.getInstance().dispatch(
                new AppMessage(302, 0L, 0,
                        null,
                        null,
                        null));
	}
	@Override
	public int getPlatformType()
	{
		return 1;
	}
	/**
	 * Inner class so it can write the outer userInfo and reuse the outer key names; its context is
	 * used only for the male label and the error string.
	 */
	private class UserInfoListener implements IUiListener{
		private Context context;
		public UserInfoListener(Context c) {
			context = c;
		}
		@Override
		public void onCancel()
		{
		}

		@Override
		public void onComplete(Object response)
		{
			JSONObject obj = (JSONObject) response;
			DebugLog.info(TAG, "oncomplete ="+obj);
			try
			{
				// A response without a nickname counts as a failure even if other fields are
				// present.
				if(obj.has(nicknameKey)){
					userInfo.nickname = obj.getString(nicknameKey);
					//设置性别
					if(obj.has(genderKey)){
						// gender is set to 0 only when the value differs from the localized male
						// label; a matching value leaves gender unchanged.
						if(!context.getString(R.string.kk_sex_man).equals(obj.getString(genderKey)))
							userInfo.gender = 0;
					}
					//设置头像
					if(obj.has(figureKey)){
						String imgUrl = obj.getString(figureKey);
						userInfo.avatarUrl = imgUrl;
					}
					// The openid is not read from this response but from AppSettings.
					userInfo.openId = AppSettings.getInstance().getQqOpenId();
					DebugLog.info(TAG, "get userinfo success=>" + String.valueOf(userInfo));
					MessageCenter.getInstance().dispatch(
							new AppMessage(301, 0L, -1, null,
									null, null));
				}else{
					notifyUserInfoError(context);
				}
					
			}
			catch (Exception ex)
			{
				// Any exception while reading or casting the response is reported as the same
				// error message.
				ex.printStackTrace();
				notifyUserInfoError(context);
			}
		}

		@Override
		public void onError(UiError error)
		{
			notifyUserInfoError(context);
		}
	}
	@Override
	public void clear() {
		// Releases the fetched profile; OpenPlatformRegiste calls this from onDestroy.
		userInfo = null;
	}
}
