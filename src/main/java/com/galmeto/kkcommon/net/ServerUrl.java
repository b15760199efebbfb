/*
 * Maps named endpoints to a pair of addresses: one used when EnvConfig.isTest is set, the other
 * otherwise. getUrl chooses from the pair on every call and passes the result through
 * ServerUrlEnv.applyServerAddress, so a server address set there also redirects these entries.
 * Unlike ServerUrlEnv, it has no alternate variants.
 */
package com.galmeto.kkcommon.net;

import com.galmeto.kkcommon.cfg.EnvConfig;

public enum ServerUrl {
    HTTP_UNI3GNET_URL("http://203.0.113.10:86/videoalliance", "http://203.0.113.11:8090/video"), //3G上行ip+通行证
    HTTP_UNI3GNET_SEND_FLOWER_URL("http://203.0.113.10:86/videoif/sendFlowers.do?", "http://203.0.113.11:8092/videoif/sendFlowers.do?"), //3G fansuid 赠送鲜花

    /**
     * Entries ending in '=' or '?' stop at a query parameter, so the returned string is a prefix
     * for a value rather than a full address.
     */
    BANG_H5_URL("http://10.0.3.225/","http://board.live-five.example/"),
    HTTP_SERVER("http://10.0.0.105:9191/kkgame/entrance?parameter=", "http://apikg.live-one.example:8080/kkgame/entrance?parameter="),
    HTTP_SERVER_WEB("http://10.0.0.2:100", "http://www.live-five.example"),
    HTTP_CHARGE_API("http://api8.live-two.example:9191/api8/s0?params=", "http://api8.live-one.example:8080/api8/s0?params="),
    HTTP_CHARGE_API_OLD("http://api8.live-two.example:9191/api8/entrance?parameter=", "http://api8.live-one.example:8080/api8/entrance?parameter="),
    ROOM_HTTP_SERVER("http://10.0.0.23:81/?roomId=", "http://igame.live-five.example/?roomId="),
    BUY_TICKET_URL("http://10.0.0.2:100/Extra/ticket", "http://www.live-one.example/extra/ticket"),
    HTTP_PAY_ORDER_QUERY("http://10.0.0.105:9292/api8/s3?params=", "http://api8.live-one.example:8080/api8/s3?params="),
    HTTP_FILE_UPLOAD_URL("http://api1.live-two.example:9090/meShow/entrance", "http://apikg.live-one.example:8080/kkgame/entrance"),
    HTTP_SERVER_WEB_SHARE("http://apk.live-eight.example",  "http://apk.live-eight.example"),
    // 授权
    AUTHORIZE_URL("http://10.0.0.2:9595/OpenServer/oauth2/authorize", "http://open.live-eight.example/OpenServer/oauth2/authorize"),
    // 动态分享h5链接
    SHARE_DYNAMIC_URL("http://cc.live-one.example:100/extra/share_state?newsId=", "http://www.live-one.example/extra/share_state?newsId="),

    KK_SHOP_VIP_URL("http://10.0.0.82:1338/APP/shop/?type=vip", "http://m.live-one.example/APP/shop?type=vip"),
    KK_SHOP_GUARD_URL("http://10.0.0.82:1338/appshop/guardReferral", "http://m.live-one.example/appshop/guardReferral"),
    KK_SHOP_CAR_URL("http://10.0.0.82:1338/APP/shop/?type=car", "http://m.live-one.example/APP/shop?type=car"),
    KK_SHOP_PRETTY_URL("http://10.0.0.82:1338/appshop/ticket", "http://m.live-one.example/appshop/ticket"),

    KK_STATISTICS_IS_UPLOAD_URL("http://10.0.0.2/LS", "http://u.live-eight.example/md/LS"),
    KK_STATISTICS_UPLOAD_DATA_URL("http://10.0.0.2/A/", "http://u.live-eight.example/md/ANDROID/"),
    BANG_HOT_AUTH_H5("http://10.0.0.82:1346/hot/", "http://board.live-five.example/hot/"),

    BANG_H5_SHARE_URL("http://10.0.0.82/", "http://board.live-five.example/"),

    BANG_H5_HELP_URL("http://10.0.0.82:1346/", "http://board.live-five.example/");

    /**
     * Public and non-final, so reassigning one changes the address for every later getUrl call in
     * the process.
     */
    public String internalUrl;
    public String externalUrl;

    ServerUrl(String internal, String external) {
        internalUrl = internal;
        externalUrl = external;
    }

    public String getUrl() {
        return ServerUrlEnv.applyServerAddress(EnvConfig.isTest ? internalUrl : externalUrl);
    }
}
