/*
 * Static holder for the TLS login settings that LoginManager.init2 reads. sdkAppId and accountType
 * stay -1 until ImSession.init calls the setters. timeout defaults to 8000, the same value
 * ImSession sets as 8 * 1000. countryCode is parsed to an int later.
 */
package com.galmeto.bangim.frame.login;

/**
 * 功能描述 IM登录配置类
 */

public class TlsConfig {
    public static long sdkAppId = -1;//sdkappid
    public static int accountType = -1;//用户类型
    public static String countryCode = "86";//国家代码
    public static int localId = 2052;//固定值
    public static int timeout = 8000;//超时时间
    public static String version = "1.0";//版本号
    public static String identifier = "";//用户id
    public static String userSig = "";//用户登录密钥


    public static void setSdkAppId(long tLoginProvider) {
        TlsConfig.sdkAppId = tLoginProvider;
    }

    public static void setAccountType(int accountType) {
        TlsConfig.accountType = accountType;
    }

    public static void setTimeout(int timeout) {
        TlsConfig.timeout = timeout;
    }
}
