/*
 * Sets up IM login by copying the app id and account type from ImConfig into TlsConfig and then
 * initialising LoginManager. The order matters because LoginManager reads TlsConfig. logout clears
 * the stored info for one identifier.
 */
package com.galmeto.bangim.frame.login;

import android.content.Context;

import com.galmeto.bangim.ImConfig;

public class ImSession {

    public static void init(Context mainContext) {

        TlsConfig.setSdkAppId((long) ImConfig.sdkAppId);
        TlsConfig.setAccountType(ImConfig.accountType);
        TlsConfig.setTimeout(8 * 1000);

        LoginManager.getInstance().init2(mainContext);
    }

    public static void logout(String identifier) {
        LoginManager.getInstance().clearUserInfo(identifier);
    }

}
