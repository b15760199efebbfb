/*
 * Maps each named endpoint to up to four address variants and resolves one of them at call time.
 * getUrl first picks a variant in getConfiguredUrl, using EnvConfig.isTest and then either
 * GlobalConfig.isAlternate or GlobalConfig.isTest. It then passes that variant to
 * applyServerAddress, which swaps in the shared serverAddress for the scheme, host and port when
 * one is set. ServerUrl calls the same applyServerAddress, so one setServerAddress call redirects
 * both enums. isServerHost checks any URL's host against the resolved address of every entry.
 */
package com.galmeto.kkcommon.net;

import android.net.Uri;
import android.text.TextUtils;

import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.cfg.GlobalConfig;

/**
 * 配置一些前缀网络请求接口
 */
public enum ServerUrlEnv {
    /**
     * Entries built with two addresses leave both alternate fields null, so for them only
     * EnvConfig.isTest decides the result and the alternate flags have no effect.
     */
    HTTP_UNI3GNET_URL(
            "http://203.0.113.10:86/videoalliance",
            "http://203.0.113.11:8090/video"), // 3G上行ip+通行证
    HTTP_UNI3GNET_SEND_FLOWER_URL(
            "http://203.0.113.10:86/videoif/sendFlowers.do?",
            "http://203.0.113.11:8092/videoif/sendFlowers.do?"),
    /**
     * Four-address entries list internal, external, external alternate and internal alternate, in
     * that order. With EnvConfig.isTest set, this entry yields the first string, or the fourth
     * when GlobalConfig.isAlternate is also set. Otherwise it yields the second, or the third when
     * GlobalConfig.isTest is set.
     */
    HTTP_SERVER(
            "http://api1.live-two.example:9090/meShow/entrance?parameter=",
            "http://api.live-one.example:8080/meShow/entrance?parameter=",
            "http://sandkg.live-one.example:8081/meShow/entrance?parameter=",
            "http://betaapi.live-eight.example:9090/meShow/entrance?parameter="
    ),
    HTTP_SERVER_WEB(
            "http://10.0.3.24:82",
            "http://www.live-five.example",
            "http://www.live-five.example",
            "http://beta.live-eight.example:88"
    ),
    HTTP_CHARGE_API(
            "http://api8.live-two.example:9191/api8/s0?params=",
            "http://api8.live-one.example:8080/api8/s0?params=",
            "http://api8grey.live-one.example:8080/api8/s0?params=",
            "http://betaapi8.live-eight.example:9191/api8/s0?params="
    ),
    HTTP_CHARGE_API_OLD(
            "http://203.0.113.12:91/api8/entrance?parameter=",
            "http://api8.live-one.example:8080/api8/entrance?parameter=",
            "http://api8grey.live-one.example:8080/api8/entrance?parameter=",
            "http://betaapi8.live-eight.example:9191/api8/entrance?parameter="
    ),
    ROOM_HTTP_SERVER(
            "http://nodeinto.live-two.example:81/?roomId=",
            "http://into1.live-eight.example/?roomId=",
            "http://into1.live-eight.example/?roomId=",
            "http://betainto.live-eight.example:81/?roomId="
    ),
    BUY_TICKET_URL(
            "http://10.0.0.2:100/Extra/ticket",
            "http://www.live-one.example/extra/ticket"
    ),
    HTTP_PAY_ORDER_QUERY(
            "http://api8.live-two.example:9191/api8/s3?params=", "http://api8.live-one.example:8080/api8/s3?params="
    ),
    /**
     * Both addresses are identical, so without a server address this entry resolves to the same
     * string in every mode.
     */
    HTTP_3GCHARGE_API(
            "http://api8.live-one.example:8080/api8/s3?params=",
            "http://api8.live-one.example:8080/api8/s3?params="
    ),
    HTTP_FILE_UPLOAD_URL(
            "http://api1.live-two.example:9090/meShow/entrance",
            "http://api.live-one.example:8080/meShow/entrance",
            "http://sandkg.live-one.example:8081/meShow/entrance",
            "http://betaapi.live-eight.example:9090/meShow/entrance"
    ),
    HTTP_SERVER_WEB_SHARE(
            "http://apk.live-eight.example",
            "http://apk.live-eight.example"
    ),
    // 授权
    AUTHORIZE_URL(
            "http://10.0.0.2:9595/OpenServer/oauth2/authorize",
            "http://open.live-eight.example/OpenServer/oauth2/authorize"),
    // 动态分享h5链接
    SHARE_DYNAMIC_URL(
            "http://cc.live-one.example:100/extra/share_state?newsId=",
            "http://www.live-one.example/extra/share_state?newsId="),
    KK_SHOP_VIP_URL(
            "http://10.0.3.21:1222/APP/shop/?type=vip",
            "http://m.live-one.example/APP/shop?type=vip",
            "http://m.live-one.example/APP/shop?type=vip",
            "http://10.0.13.22:1222/APP/shop?type=vip"
    ),
    KK_SHOP_GUARD_URL(
            "http://10.0.3.21:1222/appshop/guardReferral",
            "http://m.live-one.example/appshop/guardReferral",
            "http://m.live-one.example/appshop/guardReferral",
            "http://10.0.13.22:1222/appshop/guardReferral"
    ),
    KK_SHOP_CAR_URL(
            "http://10.0.3.21:1222/APP/shop/?type=car",
            "http://m.live-one.example/APP/shop?type=car",
            "http://m.live-one.example/APP/shop?type=car",
            "http://10.0.13.22:1222/APP/shop?type=car"
    ),
    KK_SHOP_PRETTY_URL(
            "http://10.0.3.21:1222/appshop/ticket",
            "http://m.live-one.example/appshop/ticket",
            "http://m.live-one.example/appshop/ticket",
            "http://10.0.13.22:1222/appshop/ticket"
    ),
    KK_SHOP_BUY_CAR(
            "http://10.0.3.21:1222/car/buy?propId=",
            "http://m.live-one.example/car/buy?propId=",
            "http://m.live-one.example/car/buy?propId=",
            "http://10.0.13.22:1222/car/buy?propId="
    ),
    KK_SHOP_BUY_VIP(
            "http://10.0.3.21:1222/appshop/openVip?propId=",
            "http://m.live-one.example/appshop/openVip?propId=",
            "http://m.live-one.example/appshop/openVip?propId=",
            "http://10.0.13.22:1222/appshop/openVip?propId="
    ),
    /**
     * Here the external alternate is a private-network address, so a non-test build with
     * GlobalConfig.isTest set resolves to it instead of the public host.
     */
    KK_SHOP_BUY_DIAMOND(
            "http://10.0.3.21:1222/diamond/buymedal",
            "http://m.live-one.example/diamond/buymedal",
            "http://10.0.3.21:1223/diamond/buymedal",
            "http://10.0.13.22:1222/diamond/buymedal"
    ),
    KK_SHOP_DIAMOND_EXCHANGE(
            "http://10.0.3.21:1222/diamond/shop",
            "http://m.live-one.example/diamond/shop",
            "http://10.0.3.21:1223/diamond/shop",
            "http://10.0.13.22:1222/diamond/shop"
    ),
    KK_SHOP_NOBILITY(
            "http://10.0.3.21:1222/appshop/nobility",
            "http://m.live-one.example/appshop/nobility",
            "http://10.0.3.21:1223/appshop/nobility",
            "http://10.0.13.22:1222/appshop/nobility"
    ),
    KK_SHOP_NOBILITY_FAQ(
            "http://m.live-one.example/question?noticeId=1310",
            "http://m.live-one.example/question?noticeId=1310"
    ),
    /**
     * Only the plain external variant uses https; the other three are http, so the scheme a caller
     * gets depends on the mode unless a server address replaces it.
     */
    KK_SHOP_NOBILITY_POINTS(
            "http://10.0.3.21:1222/point/shop",
            "https://m.live-one.example/point/shop",
            "http://10.0.3.21:1223/point/shop",
            "http://10.0.13.22:1222/point/shop"
    ),

    // 网络统计和数据上传接口
    KK_STATISTICS_IS_UPLOAD_URL(
            "http://10.0.0.2/LS",
            "http://y.live-eight.example/md/LS"
    ),
    KK_STATISTICS_UPLOAD_DATA_URL(
            "http://10.0.0.2/A/",
            "http://y.live-eight.example/md/ANDROID/"
    ),

    // 分享的H5链接
    KK_DYNAMIC_SHARE_URL(
            "http://10.0.0.2:100/extra/share_state?newsId=",
            "http://www.live-one.example/extra/share_state?newsId="
    ),

    KK_AUDIO_DYNAMIC_SHARE_URL(
            "http://10.0.3.21:1202/news/",
            "https://m.live-five.example/news/",
            "http://10.0.3.21/news/",
            "http://10.0.13.22:1202/news/"
    ),

    // 分享的H5通用链接
    KK_H5_SHARE_URL(
            "http://10.0.3.21:1202/",
            "https://m.live-five.example/",
            "http://10.0.3.21/",
            "http://10.0.13.22:1204/"
    ),

    KK_LOTTERY_URL(
            "http://10.0.3.21:1600/rotate", //免费抽奖接口
            "http://h5-game.live-five.example/rotate"
    ),

    // 大数据数据上报接口
    KK_ANALYTICS_URL(
            "http://10.0.3.29:6161/apm-store-web/messagePosted",
            "http://u.live-eight.example/apm-store-web/messagePosted"
    ),

    KK_APPLY_ANCHOR_CHANGE_FAMILY_URL(
            "http://www.live-five.example/help/content?noticeId=927",
            "http://www.live-five.example/help/content?noticeId=927"
    ),

    KK_APPLY_ANCHOR_URL(
            "http://www.live-five.example/help/content?noticeId=926",
            "http://www.live-five.example/help/content?noticeId=926"
    ),

    KK_APPLY_ANCHOR_EXCLUSIVE_URL(
            "http://www.live-five.example/help/content?noticeId=925",
            "http://www.live-five.example/help/content?noticeId=925"
    ),

    KK_APPLY_ANCHOR_ENTER_URL(
            "http://www.live-five.example/help/content?noticeId=924",
            "http://www.live-five.example/help/content?noticeId=924"
    ),

    KK_APPLY_ANCHOR_AGREEMENT_URL(
            "http://www.live-five.example/help/content?noticeId=923",
            "http://www.live-five.example/help/content?noticeId=923"
    ),

    /**
     * Three-address entries set the external alternate but not the internal one, so in test mode
     * they resolve to the first string whatever GlobalConfig.isAlternate says.
     */
    HELP_CENTER_URL("http://10.0.3.21:1222/novice",
            "http://m.live-one.example/novice",
            "http://10.0.3.21:1223/novice"
    ),

    CONTACT_US_URL("http://10.0.3.21:1205/novice/connect",
            "https://v.partner-site.example/novice/connect",
            "http://10.0.3.21:1205/novice/connect"
    ),

    /**
     * The two non-test variants are identical, so GlobalConfig.isTest changes nothing here; only
     * test builds switch between the first and fourth strings.
     */
    KK_GAME(
            "http://gameapi.live-two.example:9393/kkgame/entrance?parameter=",
            "https://sapikg.live-one.example/kkgame/entrance?parameter=",
            "https://sapikg.live-one.example/kkgame/entrance?parameter=",
            "http://10.0.13.27:9393/kkgame/entrance?parameter="
    ),

    ONE_TO_ONE_HELP(
            "http://10.0.3.24:82/help/assistant",
            "http://www.live-five.example/help/assistant"
    ),
    ONE_TO_ONE_ROOM__SERVER(
            "http://nodeinto.live-two.example:83/?userId=",
            "http://room54.live-eight.example:80/?userId=",
            "http://room54.live-eight.example:80/?userId=",
            "http://10.0.13.26:83/?userId="
    ),

    BONUS_RULE(
            "http://10.0.3.21:1222/bounty/rule",
            "https://m.live-one.example/bounty/rule",
            "http://10.0.3.21:1223/bounty/rule",
            "http://10.0.13.22:1222/bounty/rule"
    ),

    BONUS_FRIEND_REWARD(
            "http://10.0.3.21:1222/bounty/invite",
            "https://m.live-one.example/bounty/invite",
            "http://10.0.3.21:1223/bounty/invite",
            "http://10.0.13.22:1222/bounty/invite"
    ),

    BONUS_STRATEGY(
            "http://10.0.3.21:1222/bounty/strategy",
            "https://m.live-one.example/bounty/strategy",
            "http://10.0.3.21:1223/bounty/strategy",
            "http://10.0.13.22:1222/bounty/strategy"
    ),

    /**
     * Three of the four variants are the same private address, so only a non-test build without
     * GlobalConfig.isTest reaches the public host.
     */
    ANSWER_STRATEGY(
            "http://10.0.3.21:1200/answer/gonglue",
            "http://h5-game.live-five.example/answer/gonglue",
            "http://10.0.3.21:1200/answer/gonglue",
            "http://10.0.3.21:1200/answer/gonglue"
    ),

    ANSWER_SHARE_INVITE(
            "http://10.0.3.21:1200/extra/share?cid=70997&inviterId=",
            "http://h5-game.live-five.example/extra/share?cid=70997&inviterId=",
            "http://10.0.3.21:1200/extra/share?cid=70997&inviterId=",
            "http://10.0.3.21:1200/extra/share?cid=70997&inviterId="
    ),

    ANSWER_RULE(
            "http://10.0.3.21:1200/answer/rule",
            "http://h5-game.live-five.example/answer/rule",
            "http://10.0.3.21:1200/answer/rule",
            "http://10.0.3.21:1200/answer/rule"
    ),

    KK_BONUS_SHARE_URL(
            "http://10.0.3.21:1202/red_envelope?sharerId=",
            "https://m.live-five.example/red_envelope?sharerId=",
            "http://10.0.3.21/red_envelope?sharerId=",
            "http://10.0.13.22:1204/red_envelope?sharerId="
    ),

    KK_BONUS_SHARE_QUESTION_URL(
            "http://10.0.3.21:1202/red_envelope/test?sharerId=",
            "https://m.live-five.example/red_envelope/test?sharerId=",
            "http://10.0.3.21/red_envelope/test?sharerId=",
            "http://10.0.13.22:1204/red_envelope/test?sharerId="
    ),

    /**
     * All four variants match, so the mode flags never change the result; only a server address
     * can, by replacing the scheme and host.
     */
    DOLL_HELP(
            "http://m.live-one.example/novice/zww",
            "http://m.live-one.example/novice/zww",
            "http://m.live-one.example/novice/zww",
            "http://m.live-one.example/novice/zww"
    ),

    REPRESENT_RULE(
            "http://10.0.3.24:82/static/represent_rule.html",
            "http://www.live-five.example/static/represent_rule.html"
    ),

    GOLD_TASK_LOTTER(
            "http://10.0.3.24:82/activity_/gold_draw",
            "https://www.live-five.example/activity_/gold_draw",
            "http://10.0.3.92/activity_/gold_draw",
            "http://10.0.13.22/activity_/gold_draw"
    ),

    GOLD_TASK_SHOP(
            "http://10.0.3.24:82/activity_/gold_mall",
            "https://www.live-five.example/activity_/gold_mall",
            "http://10.0.3.92/activity_/gold_mall",
            "http://10.0.13.22/activity_/gold_mall"
    ),

    PK_RANK_INTEGRAL_RULE(
            "http://10.0.3.21:1222/novice/tt",
            "http://m.live-one.example/novice/tt",
            "http://10.0.3.21:1223/novice/tt",
            "http://10.0.13.22:1222/novice/tt"
    ),

    EXCHANGE_DIAMOND(
            "http://10.0.3.21:1200/diamond",
            "http://h5-game.live-five.example/diamond",
            "http://10.0.3.21:1201/diamond",
            "http://10.0.13.22:1200/diamond"
    ),

    /**
     * Three variants share one address, and the external one differs in scheme, host and port, so
     * only the plain non-test mode reaches it.
     */
    ALI_YUN_SERVER (
            "http://203.0.113.13:9091/meShow-quiz/entrance?parameter=",
            "https://datiapi.quiz-host.example:9090/meShow-quiz/entrance?parameter=",
            "http://203.0.113.13:9091/meShow-quiz/entrance?parameter=",
            "http://203.0.113.13:9091/meShow-quiz/entrance?parameter="
    ),

    IAM_ACTOR_HELP(
            "http://10.0.3.21:1222/novice/cash",
            "http://m.live-one.example/novice/cash",
            "http://10.0.3.21:1223/novice/cash"
    ),
    // 服务协议 接口地址
    SERVICE_AGREEMENT(
            "http://m.live-one.example/question?noticeId=1403",
            "http://m.live-one.example/question?noticeId=1403",
            "http://m.live-one.example/question?noticeId=1403"
    ),
    // 签约协议 接口地址
    SIGN_AGREEMENT(
            "http://10.0.3.21:1222/novice/signAgreement",
            "http://m.live-one.example/novice/signAgreement",
            "http://10.0.3.21:1223/novice/signAgreement"
    ),
    ORDER_HELP(
            "http://m.live-one.example/question?noticeId=1464",
            "http://m.live-one.example/question?noticeId=1464",
            "http://m.live-one.example/question?noticeId=1464",
            "http://m.live-one.example/question?noticeId=1464"
    ),
    LUCKY_BOX_HELP(
            "http://m.live-one.example/question?noticeId=1523",
            "http://m.live-one.example/question?noticeId=1523",
            "http://m.live-one.example/question?noticeId=1523",
            "http://m.live-one.example/question?noticeId=1523"),
    /**
     * Its two external variants are equal, so GlobalConfig.isTest has no effect outside test mode.
     * In test mode, GlobalConfig.isAlternate switches between two private addresses.
     */
    POSITIVE_ENERGY(
            "http://10.0.3.21:1222/energy",
            "https://m.live-one.example/energy",
            "https://m.live-one.example/energy",
            "http://10.0.13.22:1222/energy"
    );


    /**
     * These fields are public and non-final, so a reassignment affects every later lookup in the
     * process. The alternate fields stay null unless a three- or four-argument constructor sets
     * them, and getConfiguredUrl treats null or empty as absent.
     */
    public String internalUrl;
    public String externalUrl;
    public String externalAltUrl;
    public String internalAltUrl;

    ServerUrlEnv(String internal, String external) {
        internalUrl = internal;
        externalUrl = external;
    }

    ServerUrlEnv(String internal, String external, String externalAlt) {
        internalUrl = internal;
        externalUrl = external;
        externalAltUrl = externalAlt;
    }

    /**
     * Takes the internal alternate last, after the external alternate, which is the reverse of the
     * field declaration order; keep that argument order when adding four-address entries.
     */
    ServerUrlEnv(String internal, String external, String externalAlt, String internalAlt) {
        internalUrl = internal;
        externalUrl = external;
        externalAltUrl = externalAlt;
        internalAltUrl = internalAlt;
    }

    /**
     * Resolves through getUrl, so the current flags and any server address apply here just as for
     * a direct lookup.
     */
    public static String getHttpServer() {
        return HTTP_SERVER.getUrl();
    }

    public static String getRoomHttpServer() {
        return ROOM_HTTP_SERVER.getUrl();
    }


    /**
     * A server of one's own, e.g. "http://127.0.0.1:8080": when set, it stands in for the scheme,
     * host and port of every address here (AppSettings keeps it as a setting; until it applies
     * one, the system property server.address).
     */
    private static volatile String serverAddress = System.getProperty("server.address");

    public static void setServerAddress(String address) {
        serverAddress = TextUtils.isEmpty(address) ? null : address;
    }

    /**
     * The flags and the server address are read on every call, so changing either takes effect on
     * the next lookup.
     */
    public String getUrl() {
        return applyServerAddress(getConfiguredUrl());
    }

    /** The url with its scheme, host and port taken from the server address setting, when one is set. */
    public static String applyServerAddress(String url) {
        // Reads the volatile field once, so the null check and the concatenation see the same
        // value even if setServerAddress runs on another thread in between.
        String server = serverAddress;
        if (server == null || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int end = start < 0 ? -1 : url.indexOf('/', start + 3);
        int query = start < 0 ? -1 : url.indexOf('?', start + 3);
        if (end < 0 || (query >= 0 && query < end)) {
            end = query;
        }
        return end < 0 ? server : server + url.substring(end);
    }

    /** Whether the url's host is the host of one of the addresses here (the server address setting's, when one is set). */
    public static boolean isServerHost(String url) {
        // A null url becomes the string 'null', which has no host, so the result is false; any url
        // without a host also returns false.
        String host = Uri.parse(String.valueOf(url)).getHost();
        // Compares only against each entry's getUrl result, meaning the variant for the current
        // flags with the override applied, so hosts of the other variants never match. With a
        // server address set, every entry resolves to that one host. Each call parses every entry
        // again.
        for (ServerUrlEnv env : values()) {
            if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(env.getUrl())).getHost())) {
                return true;
            }
        }
        return false;
    }

    private String getConfiguredUrl() {
        if (EnvConfig.isTest) {
            return GlobalConfig.isAlternate && !TextUtils.isEmpty(internalAltUrl) ? internalAltUrl : internalUrl;
        } else {
            return GlobalConfig.isTest && !TextUtils.isEmpty(externalAltUrl) ? externalAltUrl : externalUrl;
        }
    }
}
