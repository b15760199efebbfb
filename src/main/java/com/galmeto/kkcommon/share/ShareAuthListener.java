/*
 * Handles the outcome of the Weibo SSO authorisation that ShareActivity's handler starts. For a
 * non-null result that passes its a() check, the token, the expiry divided by 1000 and the uid are
 * saved through CommonSettings, and the wrapped WeiboShare is sent. An invalid result or an error
 * shows the server-error toast, and a cancel only logs.
 */
package com.galmeto.kkcommon.share;

import android.content.Context;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.sina.weibo.sdk.auth.c;
import com.sina.weibo.sdk.auth.e;
import com.sina.weibo.sdk.auth.f;

/**
 * Weibo SDK 授权处理
 */
public class ShareAuthListener implements e {

    private static final String logTag = ShareAuthListener.class.getSimpleName();

    private WeiboShare weiboShare;
    private Context context;

    /**
     * 构造方法
     */
    public ShareAuthListener(Context context, WeiboShare weiboShare) {
        // Both arguments are required; a null one fails here instead of in a later callback.
        if (context == null || weiboShare == null) {
            throw new NullPointerException("init fail.");
        }
        this.context = context;
        this.weiboShare = weiboShare;
    }

    @Override
    public void a(c values) {
        if (values != null && values.a()) {
            String token = values.c();
            // Divided by 1000 and cast to int, so 7,200,000 becomes 7200.
            int expires_in = (int) (values.e() / 1000L);
            String uid = values.b();

            DebugLog.debug(logTag, "======weibotest onComplete expires_in = " + expires_in + ", uid = " + uid);
            try {
                // A save failure is only printed; the share below still runs.
                CommonSettings.getInstance().saveWeiboLogin(uid, token, expires_in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (weiboShare != null) {
                weiboShare.share(context, true);
            }
        } else {
            CommonUtil.showShortToast(context, context.getString(R.string.kk_error_weibo_server));
        }
    }

    @Override
    public void a() {
        DebugLog.info(logTag, "Auth cancel");
    }

    @Override
    public void a(f e) {
        DebugLog.error(logTag, "WeiboDialogError=" + e.a());
        CommonUtil.showShortToast(context, context.getString(R.string.kk_error_weibo_server));
    }
}
