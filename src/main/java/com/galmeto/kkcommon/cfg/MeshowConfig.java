/*
 * Parsed client config: switches, limits, share texts and home page lists read from the server
 * JSON. An instance is built from the cache file when it exists, and otherwise filled with
 * defaults. loadFrom resets everything to defaults first and then overlays the keys it finds, so a
 * key that drops out of the JSON falls back to its default on the next reload. Besides its own
 * fields, loadFrom writes state held elsewhere: GlobalConfig.isIdle, DeviceUtils, GiftManager,
 * CommonSettings and two static fields here. The getters only return what the last load stored and
 * parse nothing.
 */
package com.galmeto.kkcommon.cfg;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.DeviceUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeshowConfig {
    private static final String TAG = MeshowConfig.class.getSimpleName();

    private String nativeBlackList;
    //广告
    private boolean adEnabled;
    private ConfigBundle configData;
    private String appDownloadUrl;
    private String paymentMsg;
    /**
     * Filled only from a non-empty kk_unsupported_roomsource; loadDefaults resets it to null, so a
     * reload without the key clears it.
     */
    public int[] unsupportedRoomSources;
    /** Room types the config lists as shown in custom channels; null when none are listed. */
    public int[] customRoomTypes;
    private boolean popupEnabled = true;
    private boolean popupShown = true;
    /**
     * Bit set read from kk_switch and tested one bit at a time by isBitSet; for example, 1536 has
     * bits 9 and 10 set.
     */
    private long switchBits;
    private int addComment = 1;
    private int postDynamicEntrance = 1;
    private int bindDays;
    private long promoStart;
    private long promoEnd;
    private String promoTitle;
    private String promoUrl;
    private String promoImage;
    private long promoCountA;
    private long promoCountB;
    private String promoTextA;
    private String promoTextB;
    private String promoTextC;
    /**
     * These initializers only last when the no-argument constructor is used, or when the context
     * has no cache dir; loadDefaults and loadFrom overwrite them.
     */
    private int maxPrompts = 3;
    private int maxRetry = -1;
    private int minInterval = 5;
    private int maxPerDay = 7;
    private long ticketStart;
    private long ticketEnd;
    private String ticketText;
    private boolean loaded;
    private String shareQqText;
    private String shareZoneText;
    private String shareTitle;
    private boolean bit9Enabled;
    private boolean bit10Enabled;
    private String blockedChannels;
    private String coinTaskIds = "";
    private String[] unsupportedSources;
    private boolean featureFlag;
    private String noticeText;
    private boolean enabledFlag;
    private int coinTaskEnabled = 0;
    private int assessTaskSwitch;
    private int rateTaskSwitch;
    private int autoRequestFlag;
    private int bindGuideFlag;
    private int goldTaskState;
    private int checkInSwitch;
    private int gameModeSwitch;
    private int dynamicLimitLevel;
    private int liveLimit;
    private int refreshInterval;
    private String bannerUrls = "";
    private String iconUrls = "";
    private String tagNames = "";
    private boolean applyLiveEnabled;
    private boolean casualEnabled;
    private boolean faceEnabled;
    private boolean faceUploadEnabled;
    private boolean liveEntryEnabled;
    private boolean personalApplyEnabled;
    private boolean uploadEnabled;
    private boolean vibrateState;
    private boolean whisperActor;
    /**
     * Both statics are shared by every instance, so they hold the values from the most recent load
     * of any instance.
     */
    private static String giftCataIds = null;
    private static boolean bit8Enabled = false;
    /**
     * Created on the first load whose JSON has a kk_splash_url_new object, then reused by later
     * loads of the same instance.
     */
    SplashManager splashManager;

    public MeshowConfig() {
    }

    /**
     * Reads the cache file that ConfigLoader writes, and uses defaults when the file is absent. If
     * the cache dir or its path is null, nothing is loaded and every field keeps its initializer.
     */
    public MeshowConfig(Context context) {
        if (context.getCacheDir() != null && context.getCacheDir().getPath() != null) {
            String filePath = context.getCacheDir().getPath() + "/meshow_config.txt";
            File cfgFile = new File(filePath);
            if (cfgFile.exists()) {
                String data = ConfigLoader.readFile(cfgFile);
                loadFrom(context, data);
            } else {
                loadDefaults(context);
            }
        }
    }

    public String getNativeBlackList() {
        return nativeBlackList;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public ConfigBundle getConfigData() {
        return configData;
    }


    public void setConfigData(ConfigBundle mConfigData) {
        this.configData = mConfigData;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public String getPaymentMsg() {
        return paymentMsg;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    /**
     * Baseline for both a missing cache file and the start of every loadFrom call. The texts come
     * from string resources, so the Context must resolve them.
     */
    private void loadDefaults(Context context) {

        adEnabled = false;
        popupEnabled = true;// 缺省为开启
        paymentMsg = context.getString(R.string.kk_room_user_in_msg_payment);

        shareQqText = context.getString(R.string.kk_share_room_qq_wechat_meshow);
        shareZoneText = context.getString(R.string.kk_share_room_zone_circle_meshow);
        shareTitle = context.getString(R.string.kk_share_room_title);

        appDownloadUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.galmeto.meshow&g_f=991663";
        bindDays = 7;
        promoStart = 0;
        promoEnd = 0;
        promoTitle = null;
        promoUrl = null;
        promoImage = null;
        promoCountA = 0;
        promoCountB = 0;
        promoTextA = null;
        promoTextB = null;
        promoTextC = null;
        maxPrompts = 3;
        // Set to 0 here, while a parsed config sets -1 further down, so the value after a load
        // depends on whether any JSON was parsed.
        maxRetry = 0;
        minInterval = 5;
        maxPerDay = 7;
        ticketStart = 0;
        ticketEnd = 0;
        ticketText = null;
        blockedChannels = "";
        coinTaskIds = "";
        unsupportedSources = null;
        unsupportedRoomSources = null;
        nativeBlackList = "[{\"key\":\"minsdk\",\"values\":[\"21\"]},{\"key\":\"miui\",\"values\":[\"V8.2.3.0\",\"V8.2.2.0\"]}]";
        coinTaskEnabled = 0;
        featureFlag = false;
        popupShown = true;
        noticeText = "";
        assessTaskSwitch = 0;
        rateTaskSwitch = 0;
        autoRequestFlag = 0;
        bindGuideFlag = 0;
        goldTaskState = 0;
        checkInSwitch = 0;
        gameModeSwitch = 0;
        dynamicLimitLevel = 0;
        liveLimit = 0;
        refreshInterval = 0;
        bannerUrls = "";
        iconUrls = "";
        tagNames = "";
        applyLiveEnabled = false;
        casualEnabled = false;
        faceEnabled = false;
        faceUploadEnabled = false;
        liveEntryEnabled = false;
        personalApplyEnabled = false;
        uploadEnabled = false;
        vibrateState = false;
        whisperActor = false;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getMaxPerDay() {
        return maxPerDay;
    }

    public int getMinInterval() {
        return minInterval;
    }

    /** Days the first-bind gift is shown (kk_days_show_bind). */
    public int getCheckDays() {
        return bindDays;
    }

    public long getPromoStart() {
        return promoStart;
    }

    public long getPromoEnd() {
        return promoEnd;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public long getPromoStartTime() {
        return promoStart;
    }

    public long getPromoEndTime() {
        return promoEnd;
    }

    public String getPaymentMessage() {
        return paymentMsg;
    }

    /** The share title, a format with one %s for the nickname. */
    public String getShareTitleFormat() {
        return shareTitle;
    }

    public String getShareFormat() {
        return shareTitle;
    }

    public String getPromoUrl() {
        return promoUrl;
    }

    public String getPromoImage() {
        return promoImage;
    }

    public int getTaskEnabled() {
        return coinTaskEnabled;
    }

    /**
     * Strips a leading byte order mark, then resets to defaults before parsing. A null string
     * leaves just the defaults. Malformed JSON makes the JSONObject constructor throw, which is
     * caught and printed, leaving the defaults with loaded unchanged. A JSONException thrown
     * later, such as from a bad array element, skips the remaining keys but keeps those already
     * set.
     */
    public void loadFrom(Context context, String data) {
        try {
            if (null != data && data.startsWith("\uFEFF")) {
                data = data.substring(1);
            }
            loadDefaults(context);
            if (data != null) {
                JSONObject jsonRoot = new JSONObject(data);

                nativeBlackList = jsonRoot.optString("kk_native_black_list", nativeBlackList);

                // The splash block has its own catch, so a missing or malformed kk_splash_url_new
                // skips only the splash list and parsing continues.
                try {
                    JSONObject jsonSplash = jsonRoot.getJSONObject("kk_splash_url_new");
                    if (splashManager == null) {
                        splashManager = new SplashManager(new SplashManager.SplashHost() {
                        });
                    }
                    splashManager.loadFromJson(jsonSplash.optString("splashList"));
                } catch (Exception e) {
                    // ignore
                }

                // These are fixed whatever the JSON says: no download URL, ads off, popups off and
                // not shown, feature flag off, enabledFlag on, and GlobalConfig.isIdle false.
                appDownloadUrl = "";
                switchBits = jsonRoot.optLong("kk_switch");
                adEnabled = false;
                GlobalConfig.isIdle = false;
                popupEnabled = false;
                enabledFlag = true;
                featureFlag = false;
                popupShown = false;

                // All three bits come from kk_switch just above; a missing key reads as 0, so all
                // three are false.
                bit8Enabled = isBitSet(8);
                bit9Enabled = isBitSet(9);
                bit10Enabled = isBitSet(10);

                // Marked loaded as soon as the root object parses, before the individual keys, so
                // a later exception still leaves it true.
                setLoaded(true);
                //收到评论功能开关
                addComment = optNumber(jsonRoot, "kk_addcomment", 0);
                //查询发表入口开关配置
                postDynamicEntrance = optNumber(jsonRoot, "kk_show_postdynamic_entrance", 0);
                // 首次绑定有礼显示天数
                bindDays = optNumber(jsonRoot, "kk_days_show_bind", 7);

                coinTaskEnabled = optNumber(jsonRoot, "kk_support_cointask", 0);
                // Task, guide and entry switches: 1 is on, anything else off.
                assessTaskSwitch = optNumber(jsonRoot, "kk_assess_task", 0);
                rateTaskSwitch = optNumber(jsonRoot, "kk_rate_task", 0);
                autoRequestFlag = optNumber(jsonRoot, "kk_auto_request", 0);
                bindGuideFlag = optNumber(jsonRoot, "kk_bind_guide", 0);
                goldTaskState = optNumber(jsonRoot, "kk_gold_task", 0);
                checkInSwitch = optNumber(jsonRoot, "kk_checkin", 0);
                gameModeSwitch = optNumber(jsonRoot, "kk_game_mode", 0);
                // These booleans are true only for exactly 1; a value of 2, or a missing key,
                // gives false.
                applyLiveEnabled = optNumber(jsonRoot, "kk_apply_live", 0) == 1;
                casualEnabled = optNumber(jsonRoot, "kk_casual_mode", 0) == 1;
                faceEnabled = optNumber(jsonRoot, "kk_face", 0) == 1;
                faceUploadEnabled = optNumber(jsonRoot, "kk_face_upload", 0) == 1;
                liveEntryEnabled = optNumber(jsonRoot, "kk_im_live_entry", 0) == 1;
                personalApplyEnabled = optNumber(jsonRoot, "kk_personal_apply", 0) == 1;
                uploadEnabled = optNumber(jsonRoot, "kk_upload", 0) == 1;
                vibrateState = optNumber(jsonRoot, "kk_vibrate", 0) == 1;
                whisperActor = optNumber(jsonRoot, "kk_whisper_actor", 0) == 1;
                // 发动态的等级限制
                dynamicLimitLevel = optNumber(jsonRoot, "kk_dynamic_limit_level", 0);
                // Home page: fixed leading channels, refresh interval and comma separated lists
                liveLimit = optNumber(jsonRoot, "kk_home_live_limit", 0);
                refreshInterval = optNumber(jsonRoot, "kk_home_refresh_interval", 0);
                bannerUrls = optText(jsonRoot, "kk_home_banner_urls", "");
                iconUrls = optText(jsonRoot, "kk_home_icon_urls", "");
                tagNames = optText(jsonRoot, "kk_home_tag_names", "");
                // 获取礼物栏目和礼物id
                if (!EnvConfig.isTest) {
                    giftCataIds = optText(jsonRoot, "kk_gift_cata_id_list", "[-1,0,11,6,9,10,12,13]");
                } else {
                    if (GlobalConfig.isAlternate) {
                        giftCataIds = "[-1,0,160,6,320,10,280,242]";
                    } else {
                        giftCataIds = "[-1,0,82,6,105,10,81,80]";
                    }
                }
                // Outside test mode the server's list is used, with a built-in fallback; in test
                // mode the JSON is ignored and GlobalConfig.isAlternate picks one of two fixed
                // lists. The chosen string goes to GiftManager as it is.
                GiftManager.getInstance().parseConfig(giftCataIds);


                // The key is first read as text to check that it is non-empty, then read again as
                // an array and each element is cast to int. An empty array gives a zero-length
                // result rather than null.
                if (!TextUtils.isEmpty(optText(jsonRoot, "kk_unsupported_roomsource", ""))) {
                    JSONArray mJSONArray = jsonRoot.optJSONArray("kk_unsupported_roomsource");
                    unsupportedRoomSources = new int[mJSONArray.length()];
                    for (int i = 0; i < mJSONArray.length(); i++) {
                        int item = (int) mJSONArray.get(i);
                        unsupportedRoomSources[i] = item;
                    }
                }
                // The model list in DeviceUtils is replaced only when the JSON holds a non-empty
                // array; otherwise its previous entries stay. The range expression below likewise
                // keeps its current value when its key is absent.
                JSONArray modelArray = jsonRoot.optJSONArray("kk_vivo_bug_phone");
                if (null != modelArray && 0 != modelArray.length()) {
                    DeviceUtils.specialModels.clear();
                    for (int i = 0; i < modelArray.length(); i++) {
                        String item = (String) modelArray.get(i);
                        DeviceUtils.specialModels.add(item);
                    }
                }
                //vivo的bug
                DeviceUtils.rangeExpression = jsonRoot.optString("kk_vivo_bug_height", DeviceUtils.rangeExpression);
                // The promotion, prompt and ticket fields are set to fixed values here rather than
                // read from the JSON; maxRetry becomes -1 and maxPrompts 3.
                promoStart = 0;
                promoEnd = 0;
                promoTitle = "";
                promoUrl = "";
                promoImage = "";
                promoCountA = 0;
                promoCountB = 0;
                promoTextA = "";
                promoTextB = "";
                promoTextC = "";
                maxPrompts = 3;
                maxRetry = -1;
                maxPerDay = 7;
                minInterval = 5;

                // A negative stored version is reset to 0 and its shown flag cleared; a
                // non-negative version is left alone.
                if (CommonSettings.getInstance().getFourYearVersion() < 0) {
                    CommonSettings.getInstance().setFourYearVersion(0);
                    CommonSettings.getInstance().setHasShowFourYear(false);
                }

                ticketStart = 0;
                ticketEnd = 0;
                ticketText = "";
                // Same reset rule as above, applied to the second stored version and its shown
                // flag.
                if (CommonSettings.getInstance().getTencentVersion() < 0) {
                    CommonSettings.getInstance().setTencentVersion(0);
                    CommonSettings.getInstance().setHasShowTencent(false);
                }

                coinTaskIds = "";
                noticeText = "";

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shifts right by i and tests the low bit. For example, switchBits 768 (bits 8 and 9) gives
     * true for 8 and 9 and false for 10. A long shift uses only the low six bits of i, so i should
     * stay in 0..63.
     */
    public boolean isBitSet(int i) {
        return ((switchBits >> i) & 1) == 1;
    }

    /**
     * Returns defValue only when the key is absent or getString throws; a present value is
     * returned as read, even when it is empty.
     */
    private String optText(JSONObject jo, String name, String defValue) {
        String value = null;
        if (jo.has(name)) {
            try {
                value = jo.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null == value)
            return defValue;
        return value;
    }

    /**
     * An absent key gives defValue, but a present value that getInt cannot convert gives 0, not
     * defValue. For example, kk_days_show_bind set to "abc" yields 0 rather than 7.
     */
    private int optNumber(JSONObject jo, String name, int defValue) {
        int value = 0;
        if (jo.has(name)) {
            try {
                value = jo.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            value = defValue;
        }
        return value;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareQqText() {
        return shareQqText;
    }

    public String getShareZoneText() {
        return shareZoneText;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getAddComment() {
        return addComment;
    }

    /**
     * Switch bit 9 of kk_switch: entering the room of the actor now being watched is locked.
     */
    public boolean isRoomLocked() {
        return bit9Enabled;
    }

    /**
     * False when the stored profile flag is 1; otherwise true while the stored count is below
     * maxPrompts. With the 3 that loadFrom sets, counts 0 to 2 prompt and 3 does not.
     */
    public boolean isNeedPrompt() {
        if (1 == CommonSettings.getInstance().getProfileH()) {
            return false;
        }
        if(1 == CommonSettings.getInstance().getProfileH()){
            return false;
        }
        if (CommonSettings.getInstance().getProfileValue() < maxPrompts) {
            return true;
        }
        return false;
    }

    /**
     * 动态发表入口配置
     *
     * @return 0不显示入口 1 显示入口
     */
    public int getPostDynamicEntrance() {
        return postDynamicEntrance;
    }

    public long getNoticeStartTime() {
        return ticketStart;
    }

    public long getNoticeEndTime() {
        return ticketEnd;
    }

    public String getTicketText() {
        return ticketText;
    }

    public boolean isBit10Enabled() {
        return bit10Enabled;
    }

    public boolean isFlagSet() {
        return enabledFlag;
    }

    /**
     * Null for a null or empty string, otherwise a comma split; for example, "a,b" gives two
     * entries. Both loads set this field and coinTaskIds to an empty string, so after any load
     * these two getters return null.
     */
    public String[] getBlockedChannels() {
        return TextUtils.isEmpty(blockedChannels) ? null : blockedChannels.split(",");
    }

    public String[] getCoinTaskIds() {
        return TextUtils.isEmpty(coinTaskIds) ? null : coinTaskIds.split(",");
    }

    public String[] getUnsupportedSources() {
        return unsupportedSources;
    }

    public boolean isFeatureFlag() {
        return featureFlag;
    }

    /** The page of the notice dialog; empty when there is no notice. */
    public String getNoticeUrl() {
        return noticeText;
    }

    /** The comment switch (kk_addcomment), the same value as getAddComment. */
    public int getCommentSwitch() {
        return addComment;
    }

    public int getAssessTaskSwitch() {
        return assessTaskSwitch;
    }

    public int getRateTaskSwitch() {
        return rateTaskSwitch;
    }

    public int getAutoRequestFlag() {
        return autoRequestFlag;
    }

    public int getBindGuideFlag() {
        return bindGuideFlag;
    }

    /** The gold task entry of the room menu. */
    public int getGoldTaskState() {
        return goldTaskState;
    }

    /** Asking the server for the daily check-in reward state. */
    public int getCheckInSwitch() {
        return checkInSwitch;
    }

    /** Asking the server whether the game room mode is open. */
    public int getSwitchConfig() {
        return gameModeSwitch;
    }

    /** Posting a dynamic needs a user level above this. */
    public int getDynamicLimitLevel() {
        return dynamicLimitLevel;
    }

    public int getLiveLimit() {
        return liveLimit;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    /** Like getBlockedChannels: null for an empty value. */
    public String[] getBannerUrls() {
        return TextUtils.isEmpty(bannerUrls) ? null : bannerUrls.split(",");
    }

    public String[] getIconUrls() {
        return TextUtils.isEmpty(iconUrls) ? null : iconUrls.split(",");
    }

    public String[] getTagNames() {
        return TextUtils.isEmpty(tagNames) ? null : tagNames.split(",");
    }

    public boolean isApplyLiveEnabled() {
        return applyLiveEnabled;
    }

    public boolean isCasualEnabled() {
        return casualEnabled;
    }

    public boolean isFaceEnabled() {
        return faceEnabled;
    }

    public boolean isFaceUploadEnabled() {
        return faceUploadEnabled;
    }

    public boolean isLiveEntryEnabled() {
        return liveEntryEnabled;
    }

    public boolean isPersonalApplyEnabled() {
        return personalApplyEnabled;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean isVibrateState() {
        return vibrateState;
    }

    public boolean isWhisperActor() {
        return whisperActor;
    }

    /**
     * Static, so this reflects the last config loaded by any instance.
     */
    public static boolean isBit8Enabled() {
        return bit8Enabled;
    }
}
