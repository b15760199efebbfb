// Stand-in for the QQ connect SDK's Tencent: keeps the session it is given; sign-in and shares report that no QQ client is there.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class Tencent {
    /** Error code sent to a listener when the QQ client needed for the operation is missing. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;
    private Context context;
    private String openId;
    private String accessToken;
    /** Time in ms when the access token runs out; 0 without a token. */
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Hands the result of a QQ activity to the listener. This stand-in starts no QQ activity, so no
     * result is ever its own and it returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is the token's lifetime in seconds, as text. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = 0;
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn)) {
            try {
                this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            } catch (NumberFormatException e) {
                this.expiresAt = 0;
            }
        }
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    /** Without the QQ client nobody can sign in: the listener gets an error on the main thread. */
    public void login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
    }

    /** Shares to a QQ friend (params: title, summary, targetUrl, imageUrl...); without the client, as login. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /** Shares a link to QZone; without the client, as login. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /** Publishes a mood (text and local pictures) to QZone; without the client, as login. */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    private static void notInstalled(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            }
        });
    }

    public void releaseResource() {
        context = null;
    }
}
