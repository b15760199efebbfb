/*
 * Turns a recognized phrase into an integer command code for the speech controller. toCommandCode
 * tests the word by exact string equality against groups of phrase constants and returns the code
 * of the first group that matches. Several phrasings share one code: the "我要…" forms, the 关闭/关掉
 * and 打开/开启 variants, and the 檀木 spellings that map with the 弹幕 ones. The "nomatch" sentinel from
 * JsonResultParser.parseBestWord maps to COMMAND_KEY_SPEAK_SHORTCUT, and every other unlisted word
 * maps to COMMAND_KEY_CHANGE_ONE, which the controller treats as free text.
 */
package com.galmeto.game.room.speech;

/**
 * 语音命令词与命令码的映射
 */
public class VoiceCommandMap {

    /**
     * The codes are not declared in numeric order and must stay distinct, since the controller
     * switches on them. COMMAND_KEY_TIMEOUT (7) is never returned by toCommandCode; it is posted
     * by the controller's timeout task.
     */
    public static final int COMMAND_KEY_SPEAK = 0;  // 说话
    public static final int COMMAND_KEY_COMMENT = 1;    //评论
    public static final int COMMAND_KEY_CHAT = 2;   //聊天
    public static final int COMMAND_KEY_FOLLOW = 3; //关注
    public static final int COMMAND_KEY_CLOSE_DANMU = 4;  //关闭弹幕
    public static final int COMMAND_KEY_OPEN_DANMU = 5;  //打开弹幕
    public static final int COMMAND_KEY_SPEAK_SHORTCUT = 6;   //未匹配语法
    public static final int COMMAND_KEY_CLOSE = 9;
    public static final int COMMAND_KEY_GIFT = 8;
    public static final int COMMAND_KEY_RECHARGE = 10;
    public static final int COMMAND_KEY_GO_RECHARGE = 13;
    public static final int COMMAND_KEY_CHANGE = 11;
    //其他识别内容
    public static final int COMMAND_KEY_CHANGE_ONE = 12;
    public static final int COMMAND_KEY_TIMEOUT = 7;



    /**
     * These phrase fields are public and not final, so reassigning one changes matching for every
     * caller. Matching is exact, so each accepted variant needs its own constant.
     */
    public static String NO_MATCH = "nomatch";
    public static String SPEAK_WANT = "我要发言";
    public static String SPEAK = "发言";
    public static String HAVE_WORDS = "朕有话要说";
    public static String COMMENT_WANT = "我要评论";
    public static String COMMENT = "评论";
    public static String CHAT = "聊天";
    public static String CHAT_WANT = "我要聊天";
    public static String FOLLOW = "关注";
    public static String FOLLOW_HOST = "关注主播";
    public static String CLOSE_DANMU = "关闭弹幕";
    public static String CLOSE_DANMU_ALT = "关掉弹幕";
    public static String CLOSE_MU = "关闭檀木";
    public static String CLOSE_MU_ALT = "关掉檀木";
    public static String OPEN_DANMU = "打开弹幕";
    public static String OPEN_DANMU_ALT = "开启弹幕";
    public static String OPEN_MU = "打开檀木";
    public static String OPEN_MU_ALT = "开启檀木";
    public static String SEND_GIFT = "送礼";
    public static String GIFT = "礼物";
    public static String SEND_GIFT_ITEM = "送礼物";
    public static String SEND_GIFT_WANT = "我要送礼";
    public static String SEND_GIFT_ITEM_WANT = "我要送礼物";
    public static String FREE_GIFT = "免费礼物";
    public static String SEND_SUNLIGHT = "送阳光";

    public static String CLOSE = "关闭";
    public static String RECHARGE = "充值";
    public static String GO_RECHARGE = "去充值";
    public static String CHANGE_ONE = "换一个";

    /**
     * Calls word.equals first, so a null word throws NullPointerException; parseBestWord returns
     * "" rather than null. Example: "去充值" does not equal "充值", so it falls through to GO_RECHARGE
     * and returns 13. "关闭弹幕" is caught by the danmu group before the bare CLOSE check.
     */
    public static int toCommandCode(String word) {
        if (word.equals(NO_MATCH)) {
            return COMMAND_KEY_SPEAK_SHORTCUT;
        }

        if (word.equals(SPEAK_WANT) || word.equals(SPEAK) || word.equals(HAVE_WORDS)) {
            return COMMAND_KEY_SPEAK;
        } else if (word.equals(COMMENT) || word.equals(COMMENT_WANT)) {
            return COMMAND_KEY_COMMENT;
        } else if (word.equals(CHAT) || word.equals(CHAT_WANT)) {
            return COMMAND_KEY_CHAT;
        } else if (word.equals(FOLLOW) || word.equals(FOLLOW_HOST)) {
            return COMMAND_KEY_FOLLOW;
        } else if (word.equals(CLOSE_DANMU) || word.equals(CLOSE_DANMU_ALT)
                || word.equals(CLOSE_MU) || word.equals(CLOSE_MU_ALT)) {
            return COMMAND_KEY_CLOSE_DANMU;
        } else if (word.equals(OPEN_DANMU) || word.equals(OPEN_DANMU_ALT)
                || word.equals(OPEN_MU) || word.equals(OPEN_MU_ALT)) {
            return COMMAND_KEY_OPEN_DANMU;
        } else if (word.equals(SEND_GIFT) || word.equals(GIFT)
                || word.equals(SEND_GIFT_ITEM) || word.equals(SEND_GIFT_WANT)
                || word.equals(SEND_GIFT_ITEM_WANT) || word.equals(FREE_GIFT)
                || word.equals(SEND_SUNLIGHT)) {
            return COMMAND_KEY_GIFT;
        } else if (word.equals(CLOSE)) {
            return COMMAND_KEY_CLOSE;
        } else if (word.equals(RECHARGE)) {
            return COMMAND_KEY_RECHARGE;
        } else if (word.equals(GO_RECHARGE)) {
            return COMMAND_KEY_GO_RECHARGE;
        } else if (word.equals(CHANGE_ONE)) {
            return COMMAND_KEY_CHANGE;
        } else {
            // This branch also takes the empty string that parseBestWord returns on a parse
            // failure.
            return COMMAND_KEY_CHANGE_ONE;
        }
    }
}
