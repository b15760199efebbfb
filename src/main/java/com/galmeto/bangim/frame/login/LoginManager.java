/*
 * Lazily creates a single instance that initialises the messaging and TLS login libraries. init2
 * starts QALSDKManager with the application context and app id, then builds a TLSLoginHelper and a
 * TLSAccountHelper from the values in TlsConfig. TlsConfig must therefore be filled in first, as
 * ImSession.init does. clearUserInfo goes through the login helper, so it needs init2 to have run.
 * Two nested interfaces extend the TLS user-sig refresh and guest login listener types, and a
 * field holds one anonymous implementation of each.
 */
package com.galmeto.bangim.frame.login;

import android.content.Context;

import com.tencent.qalsdk.QALSDKManager;

import tencent.tls.platform.TLSAccountHelper;
import tencent.tls.platform.TLSErrInfo;
import tencent.tls.platform.TLSGuestLoginListener;
import tencent.tls.platform.TLSLoginHelper;
import tencent.tls.platform.TLSRefreshUserSigListener;
import tencent.tls.platform.TLSUserInfo;

/**
 * 功能描述 TLS登录管理类
 * 初始化登陆引擎
 */

public class LoginManager {

    private static int instanceCount = 0;

    private static LoginManager instance = null;

    private TLSLoginHelper loginHelper;
    private TLSAccountHelper accountHelper;

    private LoginManager(){};

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static LoginManager getInstance() {

        if ( null == instance ) {

            instance = new LoginManager();
        }

        return instance;
    }

    public void init2(Context context) {
        // The app id is a long in TlsConfig but this call takes an int, hence the cast. Passing
        // getApplicationContext ties the library to the application rather than to whichever
        // component called.
        QALSDKManager.getInstance().init(context.getApplicationContext(), (int)TlsConfig.sdkAppId);
        QALSDKManager.getInstance().setEnv(0);

        loginHelper = TLSLoginHelper.getInstance().init(context.getApplicationContext(), TlsConfig.sdkAppId, TlsConfig.accountType,TlsConfig.version);
        loginHelper.setTimeOut(TlsConfig.timeout);
        loginHelper.setLocalId(TlsConfig.localId);
        loginHelper.setTestHost("", true);

        accountHelper = TLSAccountHelper.getInstance().init(context.getApplicationContext(), TlsConfig.sdkAppId, TlsConfig.accountType,TlsConfig.version);
        // The country code is stored as a string, so it is parsed here: the default "86" gives 86,
        // and a non-numeric value throws NumberFormatException.
        accountHelper.setCountry(Integer.parseInt(TlsConfig.countryCode));
        accountHelper.setTimeOut(TlsConfig.timeout);
        accountHelper.setLocalId(TlsConfig.localId);
        accountHelper.setTestHost("", true);
    }

    /**
     * loginHelper is assigned only in init2, so calling this before init2 throws
     * NullPointerException.
     */
    public void clearUserInfo(String identifier){
        loginHelper.clearUserInfo(identifier);
    }



    /**
     * Tls自动登录相关回调
     */
    public interface RefreshSigListener extends TLSRefreshUserSigListener{}

    private RefreshSigListener refreshListener = new RefreshSigListener(){
        @Override
        public void OnRefreshUserSigSuccess(TLSUserInfo userInfo) {
        }

        @Override
        public void OnRefreshUserSigFail(TLSErrInfo errInfo) {
        }

        @Override
        public void OnRefreshUserSigTimeout(TLSErrInfo errInfo) {
        }
    };

    public interface GuestLoginListener extends TLSGuestLoginListener {
    }

    private GuestLoginListener guestListener = new GuestLoginListener(){

        @Override
        public void OnGuestLoginSuccess(TLSUserInfo tlsUserInfo) {
        }

        @Override
        public void OnGuestLoginFail(TLSErrInfo tlsErrInfo) {
        }

        @Override
        public void OnGuestLoginTimeout(TLSErrInfo tlsErrInfo) {
        }
    };
}
