/*
 * Adapts a Weibo SDK callback interface to this app's settings. On one callback it saves the uid,
 * token and expiry in AppSettings and calls postLogoutEvent on the WeiboLoginer. Otherwise it
 * shows a server-error toast or only logs.
 */
package com.galmeto.meshow.account.openplatform;

import android.content.Context;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.WeiboLoginer;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class WeiboAuthListener implements com.sina.weibo.sdk.auth.e {

	private Context context;
	private static final String TAG = WeiboAuthListener.class.getSimpleName();
	private WeiboLoginer listener;

	public WeiboAuthListener(Context context, WeiboLoginer listenser) {
		// Both arguments are required: context is used for toasts, and listener for the follow-up
		// call.
		if (context == null || listenser == null) {
			throw new NullPointerException("init fail.");
		}
		this.context = context;
		this.listener = listenser;
	}

	@Override
    public void a(com.sina.weibo.sdk.auth.c auth) {
		// Only a non-null argument whose a() returns true is saved; anything else shows the
		// server-error toast.
		if (auth != null && auth.a()) {
            String token = auth.c();
            // e() is divided by 1000 and truncated to int, so 7200000 becomes 7200.
            int expires_in = (int) (auth.e()/1000);
            String uid = auth.b();
            // A failure while saving is printed, and postLogoutEvent still runs.
            try {
            	AppSettings.getInstance().saveWeiboToken(uid, token, expires_in);
			} catch (Exception e) {
				e.printStackTrace();
			}
            listener.postLogoutEvent();
        } else{
        	RoomCommonUtils.showToast(context, context.getString(R.string.kk_error_weibo_server));
        }
    }

	@Override
	public void a() {
		DebugLog.info(TAG, "Auth cancel");
	}

	@Override
	public void a(com.sina.weibo.sdk.auth.f e) {
		// Logs a() of the argument, then shows the same toast as a rejected first callback.
		DebugLog.error(TAG, "WeiboDialogError=" + e.a());
		RoomCommonUtils.showToast(context, context.getString(R.string.kk_error_weibo_server));
	}
}
