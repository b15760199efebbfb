/*
 * Each broadcast this receiver gets creates a WeChat API handle from the receiving context and
 * registers the app with WeChat.
 */
package com.galmeto.meshow.room.openplatform.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收广播后将app注册到微信
 */
public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// No app id is passed when the handle is created, so the id given to registerApp is the
		// one used for registration.
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
}
