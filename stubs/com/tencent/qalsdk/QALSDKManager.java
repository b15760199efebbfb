// Stand-in for the IM connection SDK's QALSDKManager: keeps the app id and environment it was set up with; no connection is made.
package com.tencent.qalsdk;

import android.content.Context;

public class QALSDKManager {
    private static final QALSDKManager INSTANCE = new QALSDKManager();

    private Context context;
    private int sdkAppId;
    private int env;

    public static QALSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int sdkAppId) {
        this.context = context;
        this.sdkAppId = sdkAppId;
    }

    /** 0 is the production environment, 1 the test one. */
    public void setEnv(int env) {
        this.env = env;
    }
}
