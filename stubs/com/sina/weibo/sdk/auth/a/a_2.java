// Stand-in for the Weibo SDK's single sign-on handler under its shortened name (auth.a.a): the same as SsoHandler.
package com.sina.weibo.sdk.auth.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.e;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class a_2 extends SsoHandler {
    public a_2(Activity activity) {
        super(activity);
    }

    public void a(e listener) {
        authorize(listener);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        authorizeCallBack(requestCode, resultCode, data);
    }
}
