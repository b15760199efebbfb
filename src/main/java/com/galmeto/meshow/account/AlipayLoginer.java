package com.galmeto.meshow.account;

import android.app.Activity;
import android.content.Context;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.account.openplatform.OpenPlatformLoginer;

/**
 * Alipay login, platform type 23. No Alipay authorization service is reachable from this build,
 * so startAuth always ends as a failed authorization: it tells the user and nothing is signed in.
 */
public class AlipayLoginer implements OpenPlatformLoginer {

    private static final long serialVersionUID = 1L;

    private transient Activity activity;

    public void startAuth(Activity activity) {
        this.activity = activity;
        CommonUtil.showShortToastById(activity, R.string.alipay_remote_server_failed);
    }

    /**
     * Sends 302, which makes UserLogin run the third-party login again.
     */
    public void retryLogin() {
        MessageCenter.getInstance().dispatch(new AppMessage(302, 0L, 0, null, null, null));
    }

    public void release() {
        activity = null;
    }

    /**
     * Without an authorization there is no profile: reports failure as message 301.
     */
    @Override
    public void fetchUserInfo(Context context) {
        MessageCenter.getInstance().dispatch(new AppMessage(301, -1L, -1, null, null, null));
    }

    /**
     * Registration needs the profile of an authorization, so it fetches it first, which fails.
     */
    @Override
    public void startRegister(Context context) {
        fetchUserInfo(context);
    }

    @Override
    public int getPlatformType() {
        return 23;
    }

    @Override
    public void clear() {
        activity = null;
    }
}
