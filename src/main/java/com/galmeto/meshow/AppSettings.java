/*
 * Keeps the app's settings and the signed-in user's data behind one process-wide instance. The
 * constructor opens the private "setting" SharedPreferences file, reads most stored values into
 * fields through loadSettings, and removes one transient key. After that, getters answer from the
 * fields, and each persisted setter updates its field and writes the same key, some with commit
 * (blocking) and some with apply (background). Profile, account, login, IM and notification data
 * go to the delegate inherited from UserProfileProxy, and most of those calls fall back to a
 * default when delegate is null. init must precede getInstance, while the static
 * applyServerAddress reads the file itself and can run earlier; reset and its aliases clear
 * per-user state and end the IM and call sessions.
 */
package com.galmeto.meshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.text.TextUtils;

import com.galmeto.bangim.ImConfig;
import com.galmeto.bangim.app.common.CallLauncher;
import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.UserProfileProxy;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.MeshowConfig;
import com.galmeto.kkcommon.message.db.MessageDatabase2;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.exception.PrerequisiteException;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.struct.FacePack;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @brief 应用程序的设置，保存在android系统偏好设置中
 */
public class AppSettings extends UserProfileProxy {
    /**
     * Tag for the DebugLog line that reset writes.
     */
    private final String logTag = AppSettings.class.getSimpleName();
    /**
     * Set only by init; getInstance throws until then, so init must run before any other access.
     */
    private static AppSettings instance = null;

    /**
     * Opened once in the constructor and never replaced; every stored getter and setter reads or
     * writes this file, whose name applyServerAddress repeats as a literal.
     */
    private SharedPreferences prefs;
    private String roomTitle;
    private int familyId;
    /**
     * -1 means no room; resetRoomState restores it, and isSelfRoom only matches ids above zero.
     * Held in memory only, so each start begins at -1.
     */
    private int currentRoomId = -1;
    private String roomPassword;
    /**
     * Same memory-only lifetime as the current room id, with -1 as the value after each start and
     * after resetRoomState.
     */
    private int roomSeat = -1;
    private String clientId;
    /**
     * Loaded from the file and written back by setSendClientIdState; resetClientIdIfChanged sets
     * it false whenever the recorded client id data differs from the current one.
     */
    private boolean sendClientIdState = false;
    /**
     * The "clientId_timestamp" string last recorded through setSendClientIdData;
     * resetClientIdIfChanged compares against it, and reset removes it from the file and sets it
     * null.
     */
    private String sendClientIdData = null;
    private String cacheSize;
    /**
     * Seconds since the epoch, not milliseconds, stamped by setCacheSize; it is 0 when never
     * stored, which makes isCacheExpired true.
     */
    private long cacheFreshTime;
    private String emoMd5String;
    private String emoNewString;
    private int mucEmoDefaultTabId;
    private int kkStoreVersion;
    private boolean kkStoreHasNew;
    private boolean kkgameDownloadPrompt = false;
    private long curMatchId = 0;
    private boolean curMatchHas = false;
    /**
     * Starts empty and is replaced in loadSettings only when a non-empty id list string is stored;
     * reset clears it in memory and removes the stored string.
     */
    private List<Long> matchEntries = new ArrayList<>();

    /**
     * Must stay equal to the literal file name in applyServerAddress, or the server address stored
     * through setServerAddress would not be found at the next start.
     */
    private final String settingsPrefName = "setting";
    private boolean newMessageShowFlag;//新消息通知标志，为true显示，为false不显示，默认为true显示
    private final String intentTypeKey = "intentType";
    private final String gameVersionCodeKey = "game_version_code";
    private final String hasNewGameKey = "has_new_game";
    private final String gamePackageNameKey = "game_package_name";
    private final String continueSunDlgDateKey = "show_continue_sun_dlg_date";
    private final String showAppIconGuideKey = "show_app_icon_guide";
    private final String attentionGuideKey = "is_show_attention_guide";
    private final String giftGuideKey = "is_show_gift_guide";
    private final String carparkGuideKey = "is_show_carpark_guide";
    private final String followGuideKey = "is_show_follow_guide";
    private final String hasPresentSunshineKey = "has_present_sunshine";
    private final String hasPresentSunFollowedKey = "has_present_sun_followed";
    private final String hasPresentSunUnFollowKey = "has_present_sun_un_follow";
    private final String newRewardTaskFirstHintKey = "new_reward_task_first_hint";
    private final String chatRoomSunshineFirstKey = "chat_room_sunshine_first";
    private final String familyIdKey = "family_id";
    private final String newMessageCountKey = "new_message_count";
    private final String newMessageShowFlagKey = "new_message_show_flag";
    private final String imNewMessageCountKey = "im_new_message_count";
    private final String roomAnimViewNotifyKey = "room_anim_view_notify";
    private final String newDynamicCountKey = "new_dynamic_count";
    private final String sendClientIdStateKey = "send_clientid_state";
    private final String sendClientIdDataKey = "send_clientid_data";
    private final String curMatchIdKey = "cur_match_id";
    private final String curMatchHasKey = "cur_match_has";
    private final String checkMatchIdEnterKey = "check_match_id_enter";
    private final String rewardListCountKey = "reward_list_count";
    private final String rewardListDesKey = "reward_list_des";
    private final String rewardListCostKey = "reward_list_cost";
    private final String dynamicCommentKey = "DYNAMIC_COMMENT";
    private final String dynamicPraiseKey = "DYNAMIC_PRAISE";
    private final String areaSelectedKey = "area_selected";
    private final String areaNameKey = "area_name";
    private final String areaIdKey = "area_id";
    private final String cameraIdKey = "camera_id";
    private final String xiaoyingDownloadIdKey = "xiaoying_download_id";
    private final String isBindingMarketKey = "IS_BINDING_MARKET";
    private final String hasShowCasualGuideKey = "has_show_casual_guide";
    private final String hasShowGuideFindingKey = "has_show_guide_finding";
    private final String hasOpenRoomKey = "has_open_room";
    private final String hasShowBackPlayKey = "has_show_back_play";
    private final String hasShowExchangeGoldKey = "has_show_exchange_gold";
    private final String hasShowGpsKey = "has_show_gps";
    private final String firstLoginShowFirstPaymentKey = "first_login_show_first_payment";
    private final String needShowContinuousLoginWindowKey = "need_show_continuous_login_window";
    private final String firstRechargePackageIdKey = "first_recharge_package_id";
    private final String firstRechargeStatusKey = "first_recharge_status";
    private final String firstRechargeGuideKey = "first_recharge_guide";
    private final String isAppUpdateKey = "is_app_update";
    private final String kkgameDownloadPromptKey = "is_kkgame_download_prompt";
    private final String appUpdateReferenceKey = "app_update_reference";
    private final String loginWithoutLogoutKey = "login_without_logout";//未登出登录
    private final String recordNewUserTimeKey = "record_new_user_time";
    private final String verifyIdPictureSampleKey = "verify_id_picture_sample";
    private final String tietuIdKey = "share_current_select_tietu_id";
    private long xiaoyingDownloadId;
    private boolean hasNewGame;
    private String gameVersionCode;
    private String gamePackageName;
    private String roomGameVersion;

    private long lastGameVersionTime;

    private int bindingMarket;

    private boolean isAppUpdate;
    private long appUpdateReference;

	/**
	 * 1 while the comment switch is open and 0 when closed, as setDynamicSwitches writes it;
	 * loadSettings replaces this default with the stored value, or 1 when none is stored.
	 */
	private int dynamicComment = 1;
    private int dynamicPraise = 1;

	private boolean enabledFlag = false;
    public boolean isAlwaysOn() {
        return true;
    }

    public boolean isDefaultEnabled() {
        return true;
    }

    /**
     * The guide flags below are replaced by loadSettings, which defaults all of them to true
     * except showStartPlayGuide, which defaults to false.
     */
    private boolean showAttentionGuide = true;
    private boolean showEnterLiveRoomGuide = true;
    private boolean showExitLiveRoomGuide = true;
    private boolean showFirstTapGuide = true;
    private boolean showFirstRecommendGuide = true;
    private boolean showGiftGuide = true;
    private boolean showCarparkGuide = true;
    private boolean showFollowGuide = true;
    private boolean showStartPlayGuide = false;
    private boolean showTogetherGuide = true;
    private int continueSunDlgDate;

    private boolean hasPresentSunshine = false;
    /**
     * Memory only: true at each start until setGuideSeen changes it; hasPendingGuide reports its
     * negation.
     */
    private boolean guideSeen = true;
    private boolean
            hasPresentSunFollowed = false;
    private boolean
            hasPresentSunUnFollow = false;
    private boolean newRewardTaskFirstHint = true;//新活动 首次提示
    private boolean chatRoomSunshineFirst = true;
    private final String continuousLoginKey = "need_show_continuouslogin";
    /**
     * Read from the key in continuousLoginKey; reset writes true to both the file and this field,
     * so the window is asked for again after the next login.
     */
    private boolean needShowContinuousLogin = true;
    private boolean hasShowCasualGuide = false;
    private boolean hasShowGuideFinding = false;
    private boolean hasOpenRoom = false;
    private boolean hasShowBackPlay = false;//回放已经显示
    private boolean hasShowExchangeGold = false;
    private long loginWithoutLogout = 0;
    private long recordNewUserTime = 0;

    private boolean hasShowGps = false;

    private final String accountProtectKey = "accountProtect";
    /**
     * Starts false, but loadSettings replaces it with the stored value, which defaults to true
     * when the key was never written.
     */
    private boolean accountProtect = false;

    public long getLoginWithoutLogout() {
        return loginWithoutLogout;
    }
    public boolean isAccountProtect() {
        return accountProtect;
    }
    public void setAccountProtect(boolean accountprotect) {
        this.accountProtect = accountprotect;
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so the caller does not wait; the commit setters elsewhere block until the write ends.
        Editor editor = prefs.edit();
        editor.putBoolean(accountProtectKey, accountprotect);
        editor.apply();
    }

    public boolean isHasShowGps() {
        return hasShowGps;
    }

    public void setHasShowGps(boolean hasShowGps) {
        this.hasShowGps = hasShowGps;
        Editor editor = prefs.edit();
        editor.putBoolean(hasShowGpsKey, hasShowGps);
        editor.apply();
    }

    /**
     * Throws PrerequisiteException instead of returning null, so callers fail at once if init has
     * not run.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            // The message names init() and this class, so the failure points at the missing
            // initialization call.
            throw new PrerequisiteException("init()" + AppSettings.class.toString());
        }
        return instance;
    }

    /**
     * Static because applyServerAddress uses it before any instance exists; setServerAddress and
     * getServerAddress use the same key through the instance's file.
     */
    private static final String serverAddressKey = "server_address";

    /**
     * Points ServerUrlEnv at the server address stored in the settings file, if one is stored,
     * else at the one the system property server.address names, if any.
     * Runs before the rest of the start-up so that no request goes to the built-in addresses.
     */
    public static void applyServerAddress(Context ctx) {
        // getString yields the system property only when the key is absent from the file; with
        // neither present, null is passed on. The file name here is a literal and has to match
        // settingsPrefName.
        ServerUrlEnv.setServerAddress(ctx.getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getString(serverAddressKey, System.getProperty("server.address")));
    }

    public String getServerAddress() {
        // Read from the file on each call, so it reflects setServerAddress at once; null while
        // nothing is stored.
        return prefs.getString(serverAddressKey, null);
    }

    /**
     * Stores a server of one's own (e.g. "http://127.0.0.1:8080"), null for the built-in ones,
     * and uses it at once.
     */
    public void setServerAddress(String address) {
        // commit finishes writing the file before the switch, so the stored value is on disk when
        // requests start using it. A null address removes the key, so the next start falls back to
        // the system property.
        prefs.edit().putString(serverAddressKey, address).commit();
        ServerUrlEnv.setServerAddress(address);
    }

    /**
     * 初始化，第一次加载的时候调用
     *
     * @param ctx
     */
    public static void init(Context ctx) {
        // Checked before construction so a null context fails here rather than inside
        // getSharedPreferences. Calling init again builds a fresh instance from the file and drops
        // memory-only state such as the client id, room state and bound-account flags.
        if (ctx == null) {
            throw new NullPointerException();
        }

        instance = new AppSettings(ctx);
    }

    private AppSettings(Context ctx) {
        // Opened before loadSettings runs, since every read there goes through prefs.
        prefs = ctx.getSharedPreferences(settingsPrefName, Context.MODE_PRIVATE);
        // The listener ignores every change, so the fields keep what loadSettings read plus what
        // this class's own setters wrote; edits other code makes to the file are not picked up
        // until the next init.
        prefs.registerOnSharedPreferenceChangeListener(new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // 不处理变更
            }
        });

        loadSettings(ctx);
        // Runs at every construction, so the room animation notice key never survives a restart;
        // commit makes the removal land before init returns.
        clearRoomAnimViewNotify();
    }

    private void clearRoomAnimViewNotify() {
        Editor editor = prefs.edit();
        editor.remove(roomAnimViewNotifyKey);
        editor.commit();
    }

    /**
     * Must run before any getter, since the fields hold only their initializers until then. For
     * keys never written, the defaults given here win over the field initializers; accountProtect,
     * for example, becomes true. It also writes back an area name when none is stored.
     */
    private void loadSettings(Context ctx) {
        dynamicComment = prefs.getInt(dynamicCommentKey, 1);
        dynamicPraise = prefs.getInt(dynamicPraiseKey, 1);
        gameVersionCode = prefs.getString(gameVersionCodeKey, null);
        hasNewGame = prefs.getBoolean(hasNewGameKey, true);
        gamePackageName = prefs.getString(gamePackageNameKey, null);
        showEnterLiveRoomGuide = prefs.getBoolean("is_show_enter_live_room_guide", true);
        showExitLiveRoomGuide = prefs.getBoolean("is_show_exit_live_room_guide", true);
        showFirstTapGuide = prefs.getBoolean("is_show_first_tap_guide", true);
        showFirstRecommendGuide = prefs.getBoolean("is_show_first_recommend_guide", true);
        showStartPlayGuide = prefs.getBoolean("is_show_start_play_guide", false);
        showTogetherGuide = prefs.getBoolean("is_show_together_guide", true);
        continueSunDlgDate = prefs.getInt(continueSunDlgDateKey, 0);
        showAttentionGuide = prefs.getBoolean(attentionGuideKey, true);
        showGiftGuide = prefs.getBoolean(giftGuideKey, true);
        showFollowGuide = prefs.getBoolean(followGuideKey, true);
        showCarparkGuide = prefs.getBoolean(carparkGuideKey, true);
        needShowContinuousLoginWindow = prefs.getBoolean(needShowContinuousLoginWindowKey, true);
        hasPresentSunshine = prefs.getBoolean(hasPresentSunshineKey, false);
        hasPresentSunFollowed = prefs.getBoolean(hasPresentSunFollowedKey, false);
        hasPresentSunUnFollow = prefs.getBoolean(hasPresentSunUnFollowKey, false);
        newRewardTaskFirstHint = prefs.getBoolean(newRewardTaskFirstHintKey, true);
        chatRoomSunshineFirst = prefs.getBoolean(chatRoomSunshineFirstKey, true);
        newMessageShowFlag = prefs.getBoolean(newMessageShowFlagKey, true);
        newDynamicCount = prefs.getInt(newDynamicCountKey, 0);
        sendClientIdState = prefs.getBoolean(sendClientIdStateKey, false);
        sendClientIdData = prefs.getString(sendClientIdDataKey, null);
        familyId = prefs.getInt(familyIdKey, 0);
        bindingMarket = prefs.getInt(isBindingMarketKey, 0);
        isAppUpdate = prefs.getBoolean(isAppUpdateKey, false);
        appUpdateReference = prefs.getLong(appUpdateReferenceKey, 0);
        kkgameDownloadPrompt = prefs.getBoolean(kkgameDownloadPromptKey, false);

        curMatchId = prefs.getLong(curMatchIdKey, 0);
        curMatchHas = prefs.getBoolean(curMatchHasKey, false);
        String idStr = prefs.getString(checkMatchIdEnterKey, null);
        // A missing or empty string leaves matchEntries as the empty list from its initializer
        // instead of being parsed.
        if (idStr != null && !idStr.equalsIgnoreCase("")) {
            matchEntries = CommonUtil.parseIdList(idStr);
        }
        kkStoreVersion = prefs.getInt("kk_store_version", 0);
        kkStoreHasNew = prefs.getBoolean("kk_store_has_new", true);
        mucEmoDefaultTabId = prefs.getInt("muc_emo_default_tab_id", 0);
        emoNewString = prefs.getString("emo_new_string", null);
        emoMd5String = prefs.getString("emo_md5_string", null);

        areaSelected = prefs.getBoolean(areaSelectedKey, false);
        // On a first start with neither key stored, areaId becomes 7 and areaName is null, so the
        // name for id 7 is looked up and both are committed; later starts find the name and skip
        // this block.
        areaId = prefs.getInt(areaIdKey, 7);
        areaName = prefs.getString(areaNameKey, null);
        if (areaName == null) {
            areaName = CommonUtil.getCityNameById(ctx, areaId);
            Editor editor = prefs.edit();
            editor.putString(areaNameKey, areaName);
            editor.putInt(areaIdKey, areaId);
            editor.commit();
        }

        xiaoyingDownloadId = prefs.getLong(xiaoyingDownloadIdKey, 0);
        hasShowCasualGuide = prefs.getBoolean(hasShowCasualGuideKey, false);
        hasShowGuideFinding = prefs.getBoolean(hasShowGuideFindingKey, false);
        hasOpenRoom = prefs.getBoolean(hasOpenRoomKey, false);
        hasShowGps = prefs.getBoolean(hasShowGpsKey, false);
        hasShowBackPlay = prefs.getBoolean(hasShowBackPlayKey, false);
        hasShowExchangeGold = prefs.getBoolean(hasShowExchangeGoldKey, false);
        // The key text must stay spelled exactly as it is, since that is the name under which the
        // flag already sits in the file.
        chatHasNewFunction = prefs.getBoolean("chat_has_new_fuction", true);
        airTicketNew = prefs.getBoolean("air_ticket_new", true);
        needShowContinuousLogin = prefs.getBoolean(continuousLoginKey, true);
        guideBack = prefs.getBoolean("guideBack", true);
        roomSunOpen = prefs.getBoolean("roomSunOpen", true);
        accountProtect = prefs.getBoolean(accountProtectKey, true);
        // Taken from a string resource rather than the file, so it follows the resources in effect
        // when init ran.
        dynamicMeTitle = ctx.getString(R.string.kk_news_dyamic_me);
        firstLoginShowFirstPayment = prefs.getBoolean(firstLoginShowFirstPaymentKey, true);
        cacheFreshTime = prefs.getLong("cache_fresh_time", 0L);
        // The default is the formatted text for a size of zero, so getCacheSize has a value before
        // the first measurement.
        cacheSize = prefs.getString("cache_size", CommonUtil.formatSize(0.0));
        // -1 marks that no game version time was ever stored.
        lastGameVersionTime = prefs.getLong("last_game_version_time", -1L);
        roomGameVersion = prefs.getString("room_game_version", "");
        // A login mode of 2 is assumed when none was written.
        keyLoginMode = prefs.getInt("key_login_mode", 2);
        dynamicCount = prefs.getInt("dynamic_count", 0);
        // -1 is what getShareCurrentSelectTietuId gives until a selection is stored; the dance
        // music id below uses the same default.
        shareCurrentSelectTietuId = prefs.getInt(tietuIdKey, -1);
        loginWithoutLogout = prefs.getLong(loginWithoutLogoutKey, 0);
        recordNewUserTime = prefs.getLong(recordNewUserTimeKey, 0);
        lastFlutterTime = prefs.getString("lastFlutterTime", "");
        isShowDateGiftTip = prefs.getBoolean("isShowDateGiftTip", true);
        isShowDateGuide = prefs.getBoolean("isShowDateGuide", true);
        isShow1v1Float = prefs.getBoolean("isShow1v1Float", true);
        danceMusicSelectId = prefs.getLong("dance_music_select_id", -1);
        keyboardHeight = prefs.getInt("keyboard_height", 0);
        answerInfoTime = prefs.getLong("answer_info_time", 0L);
        haveRecommend = prefs.getBoolean("have_recommend", false);
        verifyIdPictureSample = prefs.getBoolean(verifyIdPictureSampleKey, false);
    }

    public boolean isShowExitLiveRoomGuide() {
        return showExitLiveRoomGuide;
    }

    public boolean isShowFirstTapGuide() {
        return showFirstTapGuide;
    }

    public boolean isShowFirstRecommendGuide() {
        return showFirstRecommendGuide;
    }
    
    /**
     * Turns the guide off for good: the flag is committed under the same key loadSettings reads,
     * so it stays false after restarts.
     */
    public void dismissFirstRecommendGuide() {
        this.showFirstRecommendGuide = false;
        Editor editor = prefs.edit();
        editor.putBoolean("is_show_first_recommend_guide", this.showFirstRecommendGuide);
        editor.commit();
    }

    public void setShowExitLiveRoomGuide(boolean showExitLiveRoomGuide) {
        this.showExitLiveRoomGuide = showExitLiveRoomGuide;
        Editor editor = prefs.edit();
        editor.putBoolean("is_show_exit_live_room_guide", showExitLiveRoomGuide);
        editor.commit();
    }

    /**
     * Builds the current data as client id, underscore, timestamp: client id "abc" with timestamp
     * 42 gives "abc_42", and a null client id gives "null_42" through string concatenation. If the
     * recorded data is empty or differs, the sent state is committed false, and when a client id
     * is set, a room request is built with it through HttpManager. The new string is only recorded
     * when a caller passes it to setSendClientIdData.
     */
    public void resetClientIdIfChanged() {
        String userId = AppSettings.getInstance().getClientId();
        long timestamp = AppSettings.getInstance().getTimestamp();
        String nowClientIdData = userId + "_" + timestamp;

        // 没有记录或与当前不一致时重新发送clientid
        if (TextUtils.isEmpty(sendClientIdData) || !TextUtils.equals(sendClientIdData, nowClientIdData)) {
            AppSettings.getInstance().setSendClientIdState(false);
            if (!AppSettings.getInstance().isSendClientIdState()) {
                userId = AppSettings.getInstance().getClientId();
                if (!TextUtils.isEmpty(userId)) {
                    // Skipped when no client id has been set since start, because clientId is held
                    // in memory only.
                    HttpManager.getInstance().buildRoomRequest(userId);
                }
            }
        }
    }

    private String dynamicMeTitle;

    public String getDynamicMeTitle() {
        return dynamicMeTitle;
    }

    private int newDynamicCount;
    /**
     * Shared monitor for setNewDynamicCount and setExpiry, so their preference edits do not
     * interleave; no other method here locks on it.
     */
    private Object dynamicLock = new Object();

    /**
     * Dispatches the 2017 message carrying the new count before the field and file change, all
     * under dynamicLock; the commit blocks the caller while the lock is held. reset calls this
     * with 0.
     */
    public void setNewDynamicCount(int _count) {
        synchronized (dynamicLock) {
            DebugLog.debug("setHttpNewDynamicCount", "=========setHttpNewDynamicCount" + _count);
            MessageCenter.getInstance()
                    .dispatch(new AppMessage(2017, 0L, _count, "dis", null, null));
            newDynamicCount = _count;

            Editor editor = prefs.edit();
            editor.putInt(newDynamicCountKey, _count);
            editor.commit();
        }
    }

    public String getGameVersionCode() {
        return gameVersionCode;
    }

    /**
     * Committed at once; loadSettings defaults the stored flag to true.
     */
    public void setHasNewGame(boolean hasNew) {
        hasNewGame = hasNew;

        Editor editor = prefs.edit();
        editor.putBoolean(hasNewGameKey, hasNew);
        editor.commit();
    }

    public String getEmoMd5String() {
        return emoMd5String;
    }

    /**
     * Committed at once; a null code removes the key, so the next start reads null again.
     */
    public void setGameVersionCode(String code) {
        this.gameVersionCode = code;

        Editor editor = prefs.edit();
        editor.putString(gameVersionCodeKey, code);
        editor.commit();
    }

    /**
     * Removes the per-interval counter key formed by appending the interval to the IM message
     * count key: interval 5 removes "im_new_message_count5". It takes the same lock as the dynamic
     * count.
     */
    @Override
    public void setExpiry(long interval) {
        synchronized (dynamicLock) {
            Editor editor = prefs.edit();
            editor.remove(imNewMessageCountKey + interval);
            editor.commit();
        }
    }

    @Override
    public String getNickname() {
        // Null without delegate. Unlike getNickName, which reads the profile, this asks the
        // delegate directly.
        return delegate != null ? delegate.getNickname() : null;
    }

    public boolean isRoomFlagActive() {
        // False while no delegate is set.
        return delegate != null ? delegate.isRoomFlagActive() : false;
    }

    @Override
    public void reset() {
        // The parent's reset runs before this class's own cleanup.
        super.reset();

        DebugLog.info(logTag, "logout and clear all info...");
        // One commit zeroes the message, dynamic and intent counts, removes the match entry and
        // client id data keys (putString with null removes a key), and stores true for the
        // continuous login window.
        Editor editor = prefs.edit();
        editor.putInt(newMessageCountKey, 0);
        editor.putInt(newDynamicCountKey, 0);
        editor.putInt(intentTypeKey, 0);
        editor.putString(checkMatchIdEnterKey, null);
        editor.putString(sendClientIdDataKey, null);
        editor.putInt(intentTypeKey, 0);
        editor.putBoolean(continuousLoginKey, true);
        editor.commit();

        sendClientIdData = null;
        // Writes the dynamic count again and dispatches the 2017 message with 0; the dispatch a
        // few steps below then sends 2017 again, this time with -2.
        setNewDynamicCount(0);
        matchEntries.clear();
        setSunshineEnabled(true);
        needShowContinuousLogin = true;
        setSendClientIdState(false);
        resetRoomState();
        GiftManager.getInstance().refreshStockCategory();
        setLimit(0);
        MessageCenter.getInstance()
                .dispatch(new AppMessage(2017, 0L, -2, null, null,
                        null));
        MessageCenter.getInstance()
                .dispatch(new AppMessage(2018, 0L, R.string.kk_navigation_tab_me, "me", null,
                        null));
        // Empties the in-memory emoji cache, then deletes the emo.cfg file under the emoji cache
        // directory for each face pack in sunRoomList; the list itself is kept.
        emoCache.clear();
        for (int i = 0; i < sunRoomList.size(); i++) {
            String emoTxtPath = AppConfig.emoCacheDir + sunRoomList.get(i).getFolderName() + "/emo.cfg";
            File emoTxt = new File(emoTxtPath);
            if (emoTxt.exists()) {
                emoTxt.delete();
            }
        }
        setReady(true);
        setSunEnabled(true);

        // Both first-recharge values are committed as -1.
        setFirstRechargePackageId(-1);
        setFirstRechargeStatus(-1);
        setDynamicCount(0);
        // Called without a null check, so reset needs delegate to be set; most other forwarding
        // methods here fall back when it is null.
        delegate.clearUserData();
        // The IM logout only runs when ImConfig enables IM; the call launcher is told of the
        // logout last, after the user state above is cleared.
        if(ImConfig.enabled) {
        	DebugLog.debug("hsw", "===im logout()");
        	ImLoginManager.getInstance().logout();
        }
        CallLauncher.onLogout();
    }

    /**
     * Clears memory only: the family id stored by setFamilyId stays in the file, so the next start
     * reloads it unless setFamilyId(0) or clearFamilyData ran.
     */
    public void resetRoomState() {
        familyId = 0;
        currentRoomId = -1;
        roomPassword = null;
        roomSeat = -1;
    }

    public void setNewRewardTaskFirstHint(boolean newRewardTaskFirstHint) {
        this.newRewardTaskFirstHint = newRewardTaskFirstHint;

        Editor editor = prefs.edit();
        editor.putBoolean(newRewardTaskFirstHintKey, this.newRewardTaskFirstHint);
        editor.commit();
    }

    /**
     * Takes a Boolean and unboxes it into the field, so null throws NullPointerException before
     * anything is stored.
     */
    @Override
    public void setOptional(Boolean newMessageShowFlag) {
        this.newMessageShowFlag = newMessageShowFlag;

        Editor editor = prefs.edit();
        editor.putBoolean(newMessageShowFlagKey, this.newMessageShowFlag);
        editor.commit();
    }

    public int getCurrentRoomId() {
        return currentRoomId;
    }

    /**
     * Memory only, so the room id is -1 after every start; isSelfRoom reads it.
     */
    public void setCurrentRoomId(int currentRoomId) {
        this.currentRoomId = currentRoomId;
    }

    public int getFamilyId() {
        return familyId;
    }

    /**
     * Persisted, unlike the room id and seat, and committed before returning.
     */
    public void setFamilyId(int familyId) {
        this.familyId = familyId;

        Editor editor = prefs.edit();
        editor.putInt(familyIdKey, familyId);
        editor.commit();
    }

    public String getRoomPassword() {
        return roomPassword;
    }

    public void setRoomPassword(String roomPassword) {
        // Memory only; setFamilyName and clearFamilyData also write this field.
        this.roomPassword = roomPassword;
    }

    public int getRoomSeat() {
        return roomSeat;
    }

    public void setRoomSeat(int roomSeat) {
        this.roomSeat = roomSeat;
    }

    public MeshowConfig getAppConfig() {
        // Looked up from ConfigHolder on every call rather than cached here, so it follows
        // whatever config the holder has at that moment.
        return ConfigHolder.getInstance().getConfig();
    }

    private boolean areaSelected;

    public boolean isAreaSelected() {
        return areaSelected;
    }

    /**
     * Committed at once; loadSettings defaults it to false.
     */
    public void setAreaSelected(boolean areaSelected) {
        this.areaSelected = areaSelected;

        Editor editor = prefs.edit();
        editor.putBoolean(areaSelectedKey, this.areaSelected);
        editor.commit();
    }

    private String areaName;
    private int areaId;

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        // The same id returns early and skips both writes and the city lookup. Otherwise the id is
        // committed, then the name for it is looked up with the application context and committed
        // through setAreaName: moving from 7 to 12 stores 12 and the name for 12.
        if (areaId == this.areaId) {
            return;
        }
        this.areaId = areaId;

        Editor editor = prefs.edit();
        editor.putInt(areaIdKey, this.areaId);
        editor.commit();
        setAreaName(CommonUtil.getCityNameById(KKCommonApplication.getInstance(), this.areaId));
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        // Committed as given, null included; the area id is left as it is.
        this.areaName = areaName;

        Editor editor = prefs.edit();
        editor.putString(areaNameKey, this.areaName);
        editor.commit();
    }

    public boolean isHasOpenRoom() {
        return hasOpenRoom;
    }

    public boolean isHasShowCasualGuide() {
        return hasShowCasualGuide;
    }

    /**
     * Written with apply, like the other has-shown flags below; each defaults to false on load.
     */
    public void setHasShowCasualGuide(boolean hasShowCasualGuide) {
        this.hasShowCasualGuide = hasShowCasualGuide;

        Editor editor = prefs.edit();
        editor.putBoolean(hasShowCasualGuideKey, this.hasShowCasualGuide);
        editor.apply();
    }

    public boolean isHasShowGuideFinding() {
        return hasShowGuideFinding;
    }

    public void setHasShowGuideFinding(boolean hasShowGuideFinding) {
        this.hasShowGuideFinding = hasShowGuideFinding;

        Editor editor = prefs.edit();
        editor.putBoolean(hasShowGuideFindingKey, this.hasShowGuideFinding);
        editor.apply();
    }

    public void setHasShowBackPlay(boolean hasShow) {
        this.hasShowBackPlay = hasShow;

        Editor editor = prefs.edit();
        editor.putBoolean(hasShowBackPlayKey, this.hasShowBackPlay);
        editor.apply();
    }

    public boolean isHasShowBackPlay() {
        return hasShowBackPlay;
    }

    public void setHasShowExchangeGold(boolean hasShow) {
        this.hasShowExchangeGold = hasShow;

        Editor editor = prefs.edit();
        editor.putBoolean(hasShowExchangeGoldKey, this.hasShowExchangeGold);
        editor.apply();
    }

    public boolean isHasShowExchangeGold() {
        return hasShowExchangeGold;
    }

    private List<FacePack> sunRoomList = new ArrayList<FacePack>();

    public void setSunRoomList(List<FacePack> sunRoomList) {
        // A null list is ignored and the previous list kept; otherwise the caller's list object
        // itself is held, so later changes to it show through getFacePacks and in the file
        // deletion in reset.
        if (sunRoomList != null) {
            this.sunRoomList = sunRoomList;
        }
    }

    private long notifyTime;

    public long getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(long time) {
        notifyTime = time;

        Editor editor = prefs.edit();
        editor.putLong("notify_time", notifyTime);
        editor.commit();
    }

    //延迟一段时间才可以重新获取缓存数据
    public boolean isCacheExpired() {
        // Compares whole seconds. With cacheFreshTime 1000, a clock of 1,181,000 ms gives 1181 -
        // 1000 = 181, which is over 180, so the cache is expired; at 1,180,000 ms it is not. A
        // never-stored time of 0 reads as expired.
        return System.currentTimeMillis() / 1000 - cacheFreshTime > 180;
    }

    public String getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(String cacheSize) {
        this.cacheSize = cacheSize;
        // The size and the refresh stamp go into one commit, so they load as a pair.
        this.cacheFreshTime = System.currentTimeMillis() / 1000;

        Editor editor = prefs.edit();
        editor.putString("cache_size", cacheSize);
        editor.putLong("cache_fresh_time", this.cacheFreshTime);
        editor.commit();
    }

    private boolean firstLoginShowFirstPayment;

    public void setFirstLoginShowFirstPayment(boolean should) {
        // Committed at once; loadSettings defaults it to true.
        firstLoginShowFirstPayment = should;

        Editor editor = prefs.edit();
        editor.putBoolean(firstLoginShowFirstPaymentKey, firstLoginShowFirstPayment);
        editor.commit();
    }

    public boolean isFirstLoginShowFirstPayment() {
        return firstLoginShowFirstPayment;
    }

    private int firstRechargePackageId;
    private int firstRechargeStatus;

    /**
     * reset passes -1 here and to setFirstRechargeStatus.
     */
    public void setFirstRechargePackageId(int packageId) {
        firstRechargePackageId = packageId;

        Editor editor = prefs.edit();
        editor.putInt(firstRechargePackageIdKey, firstRechargePackageId);
        editor.commit();
    }

    public int getFirstRechargePackageId() {
        return firstRechargePackageId;
    }

    public void setFirstRechargeStatus(int status) {
        firstRechargeStatus = status;

        Editor editor = prefs.edit();
        editor.putInt(firstRechargeStatusKey, firstRechargeStatus);
        editor.commit();
    }

    public int getFirstRechargeStatus() {
        return firstRechargeStatus;
    }

    private boolean sunshineEnabled = false;

    public void setSunshineEnabled(boolean enabled) {
        // Memory only; reset sets it back to true.
        sunshineEnabled = enabled;
    }

    public boolean isSpecialSunShown() {
        // Old, low-end or blocked devices and SDK levels below 14 get false whatever the flag
        // says; on any other device the flag decides.
        return (RoomCommonUtils.isOldDevice() || RoomCommonUtils.isLowEndDevice() || RoomCommonUtils
                .isBlockedModel() || Build.VERSION.SDK_INT < 14) ? false : sunshineEnabled;
    }

    /**
     * Committed at once; loadSettings defaults it to false.
     */
    public void setAppUpdate(boolean isAppUpdate) {
        this.isAppUpdate = isAppUpdate;

        Editor editor = prefs.edit();
        editor.putBoolean(isAppUpdateKey, this.isAppUpdate);
        editor.commit();
    }

    public void setAppUpdateReference(long appUpdateReference) {
        this.appUpdateReference = appUpdateReference;

        Editor editor = prefs.edit();
        editor.putLong(appUpdateReferenceKey, appUpdateReference);
        editor.commit();
    }

    public long getAppUpdateReference() {
        return appUpdateReference;
    }

    public void setClientId(String clientId) {
        // Memory only, so after a restart it is null until set, and resetClientIdIfChanged skips
        // its request until then.
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isSendClientIdState() {
        return sendClientIdState;
    }

    /**
     * Committed at once; null removes the key, so the value loads as null and
     * resetClientIdIfChanged treats it as changed.
     */
    public void setSendClientIdData(String sendClientIdData) {
        this.sendClientIdData = sendClientIdData;

        Editor editor = prefs.edit();
        editor.putString(sendClientIdDataKey, this.sendClientIdData);
        editor.commit();
    }

    public String getSendClientIdData() {
        return sendClientIdData;
    }

    /**
     * Takes a Boolean and unboxes it into the field, so null throws NullPointerException.
     */
    public void setSendClientIdState(Boolean sendClientIdState) {
        this.sendClientIdState = sendClientIdState;

        Editor editor = prefs.edit();
        editor.putBoolean(sendClientIdStateKey, this.sendClientIdState);
        editor.commit();
    }

    public void setRoomTitle(String title) {
        roomTitle = title;
    }

    public void setGuideSeen(boolean seen) {
        guideSeen = seen;
    }

    private int keyLoginMode;

    public int getKeyLoginMode() {
        return keyLoginMode;
    }

    public void setKeyLoginMode(int keyLoginMode) {
        this.keyLoginMode = keyLoginMode;

        Editor editor = prefs.edit();
        editor.putInt("key_login_mode", keyLoginMode);
        editor.apply();
    }

    private int dynamicCount;

    public int getDynamicCount() {
        return dynamicCount;
    }

    /**
     * Written with apply; reset passes 0.
     */
    public void setDynamicCount(int dynamicCount) {
        this.dynamicCount = dynamicCount;

        Editor editor = prefs.edit();
        editor.putInt("dynamic_count", dynamicCount);
        editor.apply();
    }

    private boolean enterFlag;

    public boolean isEnterFlag() {
        return enterFlag;
    }

    public void setEnterFlag(boolean enterFlag) {
        this.enterFlag = enterFlag;
    }

    public int getDynamicPraise() {
        return dynamicPraise;
    }

    public int getDynamicComment() {
        return dynamicComment;
    }

    public void setDynamicSwitches(boolean isCommentOpen, boolean isPraiseOpen) {
        // Both values are committed together at the end. A switch turned off sets its value to 0
        // and first calls MessageDatabase2.notifyNewCount for its own type, 3 for comments and 9
        // for praise. For example, (true, false) stores comment 1 and praise 0 with a single
        // notify call.
        Editor editor = prefs.edit();
        if (isCommentOpen) {
            dynamicComment = 1;
        } else {
            dynamicComment = 0;
            MessageDatabase2.notifyNewCount(getInstance().getTimestamp(), 3, 0L, true);
        }

        if (isPraiseOpen) {
            dynamicPraise = 1;
        } else {
            dynamicPraise = 0;
            MessageDatabase2.notifyNewCount(getInstance().getTimestamp(), 9, 0L, true);
        }

        editor.putInt(dynamicCommentKey, dynamicComment);
        editor.putInt(dynamicPraiseKey, dynamicPraise);
        editor.commit();
    }

    private int shareCurrentSelectTietuId;

    public boolean isFirstRechargeGuideShown() {
        // When isEnabled is true, the guide counts as shown without reading the file. Otherwise
        // the flag is stored per timestamp value, the key being the guide key plus getTimestamp(),
        // for example "first_recharge_guide42".
        return isEnabled() ? true : prefs.getBoolean(firstRechargeGuideKey + getTimestamp(), false);
    }

    public void setFirstRechargeGuideShown(boolean shown) {
        // Writes nothing when isEnabled is true, which matches the getter answering true in that
        // case.
        if (!isEnabled()) {
            Editor editor = prefs.edit();
            editor.putBoolean(firstRechargeGuideKey + getTimestamp(), shown);
            editor.commit();
        }
    }

    public int getShareCurrentSelectTietuId() {
        return shareCurrentSelectTietuId;
    }

    public void setShareCurrentSelectTietuId(int shareCurrentSelectTietuId) {
        this.shareCurrentSelectTietuId = shareCurrentSelectTietuId;

        Editor editor = prefs.edit();
        editor.putInt(tietuIdKey, this.shareCurrentSelectTietuId);
        editor.apply();
    }

    public void setLoginWithoutLogout(long loginWithoutLogout) {
        this.loginWithoutLogout = loginWithoutLogout;

        Editor editor = prefs.edit();
        editor.putLong(loginWithoutLogoutKey, this.loginWithoutLogout);
        editor.apply();
    }

    private String lastFlutterTime;

    public String getLastFlutterTime() {
        return lastFlutterTime;
    }

    public void setLastFlutterTime(String lastFlutterTime) {
        this.lastFlutterTime = lastFlutterTime;
        Editor editor = prefs.edit();
        editor.putString("lastFlutterTime", this.lastFlutterTime);
        editor.apply();
    }

    public boolean hasSunshineBalance() {
        // && binds tighter than ||, so this is true when the post entrance setting is non-zero, or
        // when isEnabled is false and the wallet balance is non-zero. For example, entrance 0, not
        // enabled and balance 5 give true.
        return getInstance().getAppConfig().getPostDynamicEntrance() != 0
                || !getInstance().isEnabled() && getInstance().getWallet().getBalance() != 0;
    }

    private boolean isShowDateGiftTip = true;

    public boolean isShowDateGiftTip() {
        return isShowDateGiftTip;
    }

    public void setShowDateGiftTip(boolean showDateGiftTip) {
        isShowDateGiftTip = showDateGiftTip;

        Editor editor = prefs.edit();
        editor.putBoolean("isShowDateGiftTip", isShowDateGiftTip);
        editor.apply();
    }

    public boolean isShowStartPlayGuide() {
        return showStartPlayGuide;
    }

    public void setShowStartPlayGuide(boolean showStartPlayGuide) {
        this.showStartPlayGuide = showStartPlayGuide;
        Editor editor = prefs.edit();
        editor.putBoolean("is_show_start_play_guide", this.showStartPlayGuide);
        editor.commit();
    }

    private boolean isShowDateGuide = true;

    public boolean isShowDateGuide() {
        return isShowDateGuide;
    }

    public void setShowDateGuide(boolean showDateGuide) {
        isShowDateGuide = showDateGuide;

        Editor editor = prefs.edit();
        editor.putBoolean("isShowDateGuide", isShowDateGuide);
        editor.apply();
    }

    public void setShowTogetherGuide(boolean showTogetherGuide) {
        this.showTogetherGuide = showTogetherGuide;

        Editor editor = prefs.edit();
        editor.putBoolean("is_show_together_guide", this.showTogetherGuide);
        editor.commit();
    }
    private boolean ignoreFlag = false;

    public boolean isIgnoreFlag() {
        return ignoreFlag;
    }

    public void setIgnoreFlag(boolean ignoreFlag) {
        this.ignoreFlag = ignoreFlag;
    }

    private boolean ready = true;
    public boolean isReady2() {
        return ready;
    }

    /**
     * Memory only; reset sets it to true.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isSunEnabled() {
        return sunEnabled;
    }

    public void setSunEnabled(boolean sunEnabled) {
        this.sunEnabled = sunEnabled;
    }

    private boolean sunEnabled = true;

    private int pendingCount = 0;
    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        // Negative counts are ignored and the previous count stays: 3 followed by -1 leaves 3.
        if (pendingCount >= 0) {
            this.pendingCount = pendingCount;
        }
    }

    private List<RoomInfo3> gameInfoList = new ArrayList<>();
    public void setGameInfoList(List<RoomInfo3> list) {
        // Copies the elements into the held list instead of keeping the caller's list; a null
        // argument throws at addAll after the old entries were already cleared.
        gameInfoList.clear();
        gameInfoList.addAll(list);
    }

    public List<RoomInfo3> getGameInfoList() {
        // Returns the held list itself, so changes a caller makes show up in findGameInfo.
        return gameInfoList;
    }

    public RoomInfo3 findGameInfo(long id) {
        // Linear scan that returns the first entry whose gameId equals id, or null when none does.
        if (gameInfoList != null) {
            for (int i = 0; i < gameInfoList.size(); i++) {
                if (gameInfoList.get(i).gameId == id) {
                    return gameInfoList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Boxed, and assigned from the stored flag in loadSettings, which defaults it to true.
     */
    private Boolean needShowContinuousLoginWindow = true;

    private HashMap<String, String> emoCache = new HashMap<>();

    private String[] recommendTags;

	private boolean guideBack = true;
	
	private boolean roomSunOpen = true;

    private boolean chatHasNewFunction = true;

    private boolean airTicketNew = true;

    private boolean isShow1v1Float = true;

    public boolean isShow1v1Float() {
        return isShow1v1Float;
    }

    public void setShow1v1Float(boolean show1v1Float) {
        isShow1v1Float = show1v1Float;

        Editor editor = prefs.edit();
        editor.putBoolean("isShow1v1Float", isShow1v1Float);
        editor.apply();
    }

    private long danceMusicSelectId = -1;

    /**
     * Written with apply; loadSettings reads it back with -1 as the default.
     */
    public void setDanceMusicSelectId(long id) {
        danceMusicSelectId = id;
        Editor editor = prefs.edit();
        editor.putLong("dance_music_select_id", danceMusicSelectId);
        editor.apply();
    }

	public long getDanceMusicSelectId() {
        return danceMusicSelectId;
    }

    private int keyboardHeight;

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        // Written with apply; it loads as 0 until a height has been stored.
        this.keyboardHeight = keyboardHeight;

        Editor editor = prefs.edit();
        editor.putInt("keyboard_height", keyboardHeight);
        editor.apply();
    }

    private long answerInfoTime;
    private boolean haveRecommend;

    private boolean verifyIdPictureSample;

    public boolean isVerifyIdPictureSample() {
        return verifyIdPictureSample;
    }

    public void setVerifyIdPictureSample(boolean verifyIdPictureSample) {
        this.verifyIdPictureSample = verifyIdPictureSample;

        Editor editor = prefs.edit();
        editor.putBoolean(verifyIdPictureSampleKey, verifyIdPictureSample);
        editor.apply();
    }

    public String[] getRecommendTags() {
        return recommendTags;
    }

    public void setRecommendTags(String[] recommendTags) {
        this.recommendTags = recommendTags;
    }

    // ---- Signed-in user. The profile, account and login data live in CommonSettings (delegate);
    // the names below are the ones the callers use for them.

    /**
     * True while no user is signed in (no credential and no token), which is what every caller
     * of these names checks before a user-only action.
     */
    public boolean needLogin() {
        // Every alias below returns this value, so a change here changes all of them.
        return delegate == null || delegate.isLoginRequired();
    }

    public boolean isVisitor() {
        return needLogin();
    }

    public boolean isGuest() {
        return needLogin();
    }

    public boolean isLoggedOut() {
        return needLogin();
    }

    public boolean isNotLoggedIn() {
        return needLogin();
    }

    public boolean isNeedLogin() {
        return needLogin();
    }

    public boolean isLoginRequired() {
        return needLogin();
    }

    /**
     * The signed-in user's profile, never null while CommonSettings is set up.
     */
    public PhotoAlbum getUserProfile() {
        return delegate != null ? delegate.getProfile() : null;
    }

    public PhotoAlbum getProfile() {
        return getUserProfile();
    }

    public PhotoAlbum getMyProfile() {
        return getUserProfile();
    }

    public PhotoAlbum getUserInfo() {
        return getUserProfile();
    }

    public PhotoAlbum getPhotoAlbum() {
        return getUserProfile();
    }

    /**
     * The signed-in user as a room member, built from the profile.
     */
    public RoomMember getSelfMember() {
        // A new member is built on every call; with no profile it carries only the user id and the
        // null nickname getNickName gives then.
        RoomMember member = new RoomMember(getUserId(), getNickName());
        PhotoAlbum p = getUserProfile();
        if (p != null) {
            member.setPortraitUrl(p.getPortraitUrl());
            member.setGender(p.getGender());
            member.setRichLevel(p.getRichLevel());
            member.setActorLevel(p.getActorLevel());
            member.setActorTag(p.getActorTag());
        }
        return member;
    }

    public PhotoAlbum getCurrentUser() {
        return getUserProfile();
    }

    public PhotoAlbum getLoginUser() {
        return getUserProfile();
    }

    public PhotoAlbum getAccountInfo() {
        return getUserProfile();
    }

    public PhotoAlbum getSessionInfo() {
        return getUserProfile();
    }

    public PhotoAlbum getLoginInfo() {
        return getUserProfile();
    }

    public PhotoAlbum getEnabledFlag() {
        return getUserProfile();
    }

    /**
     * Only the signed-in user is held here: another id gives null.
     */
    public PhotoAlbum getCachedUser(long userId) {
        return isSelf(userId) ? getUserProfile() : null;
    }

    public void setUserInfo(PhotoAlbum profile) {
        if (delegate != null && profile != null)
            delegate.saveMyProfile(profile);
    }

    public void updateUserInfo(PhotoAlbum profile) {
        setUserInfo(profile);
    }

    public void setUserProfile(PhotoAlbum profile) {
        setUserInfo(profile);
    }

    public void setLoginResult(PhotoAlbum profile) {
        setUserInfo(profile);
    }

    /**
     * What the IM server needs to sign this user in: the user id and the session token.
     */
    public ImLoginManager.LoginInfo getImLoginInfo() {
        // Built fresh on each call from the inherited user id and token.
        return new ImLoginManager.LoginInfo(getUserId(), getToken());
    }

    public long getCurrentUserId() {
        return getUserId();
    }

    public long getSelfId() {
        return getUserId();
    }

    public long getMyUserId() {
        return getUserId();
    }

    public long getLoginUserId() {
        return getUserId();
    }

    public String getUserIdValue() {
        return String.valueOf(getUserId());
    }

    public String getOwnerId() {
        return getHistoryIds();
    }

    public long getAnchorId() {
        return getUserId();
    }

    public long getBindingMarket() {
        return getUserId();
    }

    public long bindingMarket() {
        return getUserId();
    }

    public int getNumericUserId() {
        // The cast keeps the low 32 bits, so ids above Integer.MAX_VALUE come back changed:
        // 4294967297 becomes 1.
        return (int) getUserId();
    }

    public String getIdText() {
        return String.valueOf(getUserId());
    }

    public String getUserIdText() {
        return getIdText();
    }

    public boolean isSelf(long userId) {
        // Compares with the inherited getUserId, which the self-id getters here also return.
        return userId == getUserId();
    }

    public boolean isSelfUser(long userId) {
        return isSelf(userId);
    }

    public boolean isCurrentUser(long userId) {
        return isSelf(userId);
    }

    /**
     * The room in use is the user's own room (room ids are the owners' user ids).
     */
    public boolean isSelfRoom() {
        // The > 0 check keeps the memory-only default of -1 from ever counting as a match.
        return getCurrentRoomId() > 0 && getCurrentRoomId() == getUserId();
    }

    public long getRoomId() {
        PhotoAlbum p = getUserProfile();
        // 0 when no profile is held.
        return p != null ? p.getRoomId() : 0;
    }

    public long getLiveRoomId() {
        return getRoomId();
    }

    /**
     * The id the user had before turning on stealth mode.
     */
    public long getStealthId() {
        // 0 without delegate; isStealthAvailable only treats ids above 0 as held.
        return delegate != null ? delegate.getStealthOriginalId() : 0;
    }

    public long getSunUserId() {
        return getStealthId();
    }

    public int getContinueSunDlgDate() {
        return continueSunDlgDate;
    }

    public String getNickName() {
        PhotoAlbum p = getUserProfile();
        // Reads the profile, while getNickname asks the delegate instead; null when no profile is
        // held.
        return p != null ? p.getNickName() : null;
    }

    public void setNickName(String name) {
        if (delegate != null)
            delegate.setNickName(name);
    }

    public void setCountry(String name) {
        setNickName(name);
    }

    public void setPortraitUrl(String url) {
        setAvatarUrl(url);
    }

    public int getSex() {
        PhotoAlbum p = getUserProfile();
        // -1 when no profile is held, whereas the level getters below give 0 in that case.
        return p != null ? p.getGender() : -1;
    }

    public int getUserGender() {
        return getSex();
    }

    public int getRichLevel() {
        PhotoAlbum p = getUserProfile();
        return p != null ? p.getRichLevel() : 0;
    }

    /** The least rich level of those who may write to her (her receive setting, 55010002), not her own level. */
    public void setRichLevel(int level) {
        setImSettingLimitRichLevel(level);
    }

    public int getUserLevel() {
        return getRichLevel();
    }

    public int getActorLevel() {
        PhotoAlbum p = getUserProfile();
        return p != null ? p.getActorLevel() : 0;
    }

    /** The least actor level of those who may write to her (her receive setting, 55010002), not her own level. */
    public void setActorLevel(int level) {
        setImSettingLimitActorLevel(level);
    }

    public int getActorTag() {
        // -1 without delegate.
        return delegate != null ? delegate.getActorTag() : -1;
    }

    public boolean isActor() {
        PhotoAlbum p = getUserProfile();
        return p != null && p.isActor();
    }

    public boolean isVerified() {
        PhotoAlbum p = getUserProfile();
        return p != null && p.isVerified();
    }

    public int getVipType() {
        PhotoAlbum p = getUserProfile();
        return p != null ? p.getVipType() : 0;
    }

    public void setVipType(int vipType) {
        // Changes the vipType field of the profile object that getUserProfile returned; nothing
        // happens when there is none. The lucky id setters below work the same way.
        PhotoAlbum p = getUserProfile();
        if (p != null)
            p.vipType = vipType;
    }

    public int getLuckyIdType() {
        PhotoAlbum p = getUserProfile();
        return p != null ? p.getLuckyIdType() : 0;
    }

    public void setLuckyIdType(int type) {
        PhotoAlbum p = getUserProfile();
        if (p != null)
            p.setLuckyIdType(type);
    }

    public void setLuckyIdColor(int color) {
        PhotoAlbum p = getUserProfile();
        if (p != null)
            p.setLuckyIdColor(color);
    }

    public void setLuckyId(int luckyId) {
        if (delegate != null)
            delegate.setLuckyId(luckyId);
    }

    public void setLuckId(int luckyId) {
        setLuckyId(luckyId);
    }

    /**
     * The lucky id the user holds, 0 for none.
     */
    public int getLuckCount() {
        PhotoAlbum p = getUserProfile();
        return p != null ? p.getLuckyId() : 0;
    }

    public void setLuckType(int type) {
        if (delegate != null)
            delegate.setLuckyNewIdType(type);
    }

    public void setLuckIconType(int type) {
        if (delegate != null)
            delegate.setLuckyIconType(type);
    }

    public int getCityId() {
        return delegate != null ? delegate.getCityId() : 0;
    }

    public void setCityId(int cityId) {
        if (delegate != null)
            delegate.setCityId(cityId);
    }

    public void setCity(int cityId) {
        setCityId(cityId);
    }

    public ArrayList<Photo> getPhotoList() {
        PhotoAlbum p = getUserProfile();
        // Null, not an empty list, when no profile is held.
        return p != null ? p.getPhotoList() : null;
    }

    public void setPhotoList(ArrayList<Photo> photos) {
        PhotoAlbum p = getUserProfile();
        if (p != null)
            p.setPhotos(photos);
    }

    public void removePhoto(Photo photo) {
        PhotoAlbum p = getUserProfile();
        if (p != null)
            p.removePhoto(photo);
    }

    public String getFollowIds() {
        PhotoAlbum p = getUserProfile();
        return p != null ? p.getFollowIds() : null;
    }

    public boolean isFollowed(long userId) {
        PhotoAlbum p = getUserProfile();
        // False with no profile; otherwise the profile decides whether userId is among its follow
        // ids.
        return p != null && p.hasFollowId(userId);
    }

    public boolean isFollowedSun(long userId) {
        return isFollowed(userId);
    }

    public boolean isSunFollowed(long userId) {
        return isFollowed(userId);
    }

    public boolean isFriend(long userId) {
        return isFollowed(userId);
    }

    /**
     * Callers ask the returned object isFollowed(id).
     */
    public AppSettings getFollowState() {
        // Returns this instance, so the answer comes from isFollowed above.
        return this;
    }

    public String getKeyword() {
        PhotoAlbum p = getUserProfile();
        return p != null ? p.getKeyword() : null;
    }

    public String getSearchKeyword() {
        return getKeyword();
    }

    @SuppressWarnings("unchecked")
    public void setFriendList(List friends) {
        // The raw list is cast to ArrayList, so any list that is not an ArrayList throws
        // ClassCastException here; the element type is not checked.
        setFriends((ArrayList<Photo>) friends);
    }

    // ---- Account, password and third-party logins

    public String getLoginAccount() {
        return delegate != null ? delegate.getAccount() : null;
    }

    private final String lastAccountKey = "last_account";

    /** The account last typed into the account login, which its login saves (the session login keeps its uid as the account). */
    public String getLastAccount() {
        // Read from the file on every call; null until setLastLoginAccount has stored an account.
        return prefs.getString(lastAccountKey, null);
    }

    public String getBoundAccount() {
        return getLoginAccount();
    }

    public String getUserAccount() {
        return getLoginAccount();
    }

    public void setAccount(String account) {
        if (delegate != null)
            delegate.setAccount(account);
    }

    public void setLastLoginAccount(String account) {
        prefs.edit().putString(lastAccountKey, account).apply();
    }

    public void setLoginAccount(String account, int loginType) {
        // Sets the account, then the login type, then the delegate's uid and platform pair; each
        // step is skipped on its own when delegate is null.
        setAccount(account);
        setLoginType(loginType);
        if (delegate != null)
            delegate.setUidAndPlatform(account, loginType);
    }

    public String getAccountName() {
        return delegate != null ? delegate.getAccountName() : null;
    }

    public void setUserName(String name) {
        setAccountName(name);
    }

    public void setUsername(String name) {
        setAccountName(name);
    }

    public int getLoginType() {
        // 0 without delegate, while getRegisteredLoginType below gives -1.
        return delegate != null ? delegate.getLoginType() : 0;
    }

    public void setLoginType(int loginType) {
        if (delegate != null)
            delegate.setLoginType(loginType);
    }

    public int getAccountType() {
        return getLoginType();
    }

    public int getLoginSource() {
        return getLoginType();
    }

    public int getRegisteredLoginType() {
        return delegate != null ? delegate.getOpenPlatform() : -1;
    }

    public String getUserPassword() {
        return delegate != null ? delegate.getPassword() : null;
    }

    public void setPassword(String password) {
        if (delegate != null)
            delegate.setPassword(password);
    }

    /**
     * The stored login credential (kept as CommonSettings' up value).
     */
    public void setCredentials(String credential) {
        if (delegate != null)
            delegate.setUpValue(credential);
    }

    public void setLoginCredential(String credential) {
        setCredentials(credential);
    }

    public void setAccountCredential(String credential) {
        setCredentials(credential);
    }

    public void setPasswordMd5(String passwordMd5) {
        setCredentials(passwordMd5);
    }

    public void setSavedPassword(String password) {
        setCredentials(password);
    }

    private final String hasPasswordKey = "has_password";

    public boolean hasPassword() {
        // Read from the file on each call and defaults to true when the key was never written.
        return prefs.getBoolean(hasPasswordKey, true);
    }

    public void setHasPassword(boolean has) {
        prefs.edit().putBoolean(hasPasswordKey, has).apply();
    }

    public boolean isPasswordSet() {
        return hasPassword();
    }

    public void setPasswordSet(boolean set) {
        setHasPassword(set);
    }

    public void setNeedSetPassword(boolean need) {
        if (delegate != null)
            delegate.setNeedSetPassword(need);
    }

    /**
     * An account still on the password the server made up needs a password of its own.
     */
    public void setDefaultPassword(boolean isDefault) {
        setNeedSetPassword(isDefault);
    }

    private final String passwordTipKey = "password_tip";

    public void setPasswordPromptNeeded(boolean needed) {
        prefs.edit().putBoolean(passwordTipKey, needed).apply();
    }

    public void setPasswordTipNeeded(boolean needed) {
        setPasswordPromptNeeded(needed);
    }

    public void setPasswordTipShown(boolean shown) {
        setPasswordPromptNeeded(shown);
    }

    /**
     * The credential a login stores for signing in again later (the up value that setCredentials
     * keeps and the token login, 40000021, sends); kept across restarts.
     */
    public String getLoginToken() {
        return delegate != null ? delegate.getUpValue() : null;
    }

    public void setLoginToken(String token) {
        setCredentials(token);
    }

    public String getSavedLoginToken() {
        return getLoginToken();
    }

    /**
     * The session token of this run (CommonSettings' token).
     */
    public String getSessionToken() {
        return getToken();
    }

    public void setSessionToken(String token) {
        setToken(token);
    }

    public String getUserToken() {
        return getToken();
    }

    public String getSessionKey() {
        return getToken();
    }

    public String getAccessToken() {
        return delegate != null ? delegate.getWeiboToken() : null;
    }

    public String getUid() {
        return delegate != null ? delegate.getWeiboUid() : null;
    }

    public String getWeiboLoginId() {
        return getUid();
    }

    public void saveWeiboToken(String uid, String token, int expiresIn) {
        if (delegate != null)
            delegate.saveWeiboLogin(uid, token, expiresIn);
    }

    public String getQqOpenId() {
        return delegate != null ? delegate.getQqOpenId() : null;
    }

    public String getQqLoginId() {
        return getQqOpenId();
    }

    public String getQqAccessToken() {
        return delegate != null ? delegate.getQqToken() : null;
    }

    public void saveQqToken(String openId, String token, int expiresIn) {
        if (delegate != null)
            delegate.saveQqLogin(openId, token, expiresIn);
    }

    private final String openIdKey = "open_id";

    public void setOpenId(String openId) {
        // Stored only in the settings file, with apply.
        prefs.edit().putString(openIdKey, openId).apply();
    }

    public String getOpenPlatformId() {
        return delegate != null ? delegate.getUid() : null;
    }

    public String getOpenPlatformExtra() {
        return delegate != null ? delegate.getExtraInfo() : null;
    }

    public String getPhoneNumber() {
        return delegate != null ? delegate.getPhoneNum() : null;
    }

    /**
     * Never null: "" when no phone is bound.
     */
    public String getBindPhone() {
        String phone = getPhoneNumber();
        return phone != null ? phone : "";
    }

    public void setPhoneNum(String phone) {
        if (delegate != null)
            delegate.setPhoneNum(phone);
    }

    public void setPhoneNumber(String phone) {
        setPhoneNum(phone);
    }

    public void setBindPhone(String phone) {
        setPhoneNum(phone);
    }

    public void setLoginPhone(String phone) {
        setPhoneNum(phone);
    }

    // Bound third-party accounts, as the account-info request reports them.
    private boolean phoneBound;
    /**
     * These flags and account names are memory only: each start begins with all of them false or
     * null until the setters below run.
     */
    private boolean weiboBound;
    private boolean qqBound;
    private boolean weixinBound;
    private String weiboAccount;
    private String weixinAccount;

    public boolean isPhoneBound() {
        // True if the flag is set or the delegate holds a non-empty phone number, so clearing the
        // flag alone does not end the bound state while a number is stored.
        return phoneBound || !TextUtils.isEmpty(getPhoneNumber());
    }

    public void setPhoneBound(boolean bound) {
        phoneBound = bound;
    }

    public boolean hasBoundAccount() {
        // Any single bound flag, or a bound phone, is enough.
        return isPhoneBound() || weiboBound || qqBound || weixinBound;
    }

    public boolean isAccountBound() {
        return hasBoundAccount();
    }

    public void setWeiboBound(boolean bound) {
        weiboBound = bound;
    }

    public void setQqBound(boolean bound) {
        qqBound = bound;
    }

    public void setWeixinBound(boolean bound) {
        weixinBound = bound;
    }

    public void setWeiboAccount(String account) {
        weiboAccount = account;
    }

    public void setWeixinAccount(String account) {
        weixinAccount = account;
    }

    /**
     * Drops one bound account; the tag names it as the unbind request does ("weibo", "qq",
     * "weixin" or "phone").
     */
    public void removeBoundAccount(String tag) {
        // Tags are tested by substring in a fixed order and only the first match acts: "weibo_qq"
        // only runs the weibo branch, and "wechat" also reaches the weixin branch. The phone
        // branch clears both the flag and the delegate's number, both of which isPhoneBound
        // checks. A null or unknown tag changes nothing.
        if (tag == null)
            return;
        if (tag.contains("weibo")) {
            weiboBound = false;
            weiboAccount = null;
        } else if (tag.contains("qq")) {
            qqBound = false;
        } else if (tag.contains("weixin") || tag.contains("wechat")) {
            weixinBound = false;
            weixinAccount = null;
        } else if (tag.contains("phone")) {
            phoneBound = false;
            setPhoneNum(null);
        }
    }

    // ---- Login and logout

    private int loginState;
    private boolean loggedInFlag;
    private boolean logoutFlag;
    private boolean loginExpired;
    private boolean userInfoLoaded;
    private boolean userUnchanged;
    private boolean justRegistered;

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int state) {
        loginState = state;
    }

    public void setLoggedIn(boolean loggedIn) {
        loggedInFlag = loggedIn;
    }

    public void setLogoutFlag(boolean flag) {
        logoutFlag = flag;
    }

    public void setLoginExpired(boolean expired) {
        loginExpired = expired;
    }

    public void setUserInfoLoaded(boolean loaded) {
        userInfoLoaded = loaded;
    }

    public void setUserUnchanged(boolean unchanged) {
        userUnchanged = unchanged;
    }

    public void setJustRegistered(boolean registered) {
        justRegistered = registered;
    }

    /**
     * Signs out: clears the account data and this class's user state.
     */
    public void logout() {
        // Does the same work as reset; resetSettings below is another name for it.
        reset();
    }

    public void clearUserData() {
        // The delegate's logout runs first; the in-memory room state is cleared afterwards even
        // when delegate is null.
        if (delegate != null)
            delegate.logout();
        resetRoomState();
    }

    public void clearLoginData() {
        clearUserData();
    }

    public void clearLoginInfo() {
        clearUserData();
    }

    public void clearLoginState() {
        // Static call on CommonSettings that does not go through delegate.
        CommonSettings.clearLoginState();
    }

    public void resetSettings() {
        reset();
    }

    // ---- Money

    private final String ticketCountKey = "ticket_count";

    /**
     * The user's balance, as the last server answer gave it: the profile's, which kkcommon's screens read and set too
     * (CommonSettings.getMoney / setProfileId).
     */
    public long getMoney() {
        return delegate != null ? delegate.getMoney() : 0;
    }

    public void setMoney(long money) {
        if (delegate != null)
            delegate.setProfileId(money);
    }

    public long getBalance() {
        return getMoney();
    }

    public void setBalance(long money) {
        setMoney(money);
    }

    public long getCoinBalance() {
        return getMoney();
    }

    public void setCoinBalance(long money) {
        setMoney(money);
    }

    public long getXiubiBalance() {
        return getMoney();
    }

    public void setCurrentMoney(long money) {
        setMoney(money);
    }

    public void setLeftMoney(long money) {
        setMoney(money);
    }

    public void setShowMoney(long money) {
        setMoney(money);
    }

    public void setTicketCount(long count) {
        // Stored only in the settings file, with apply.
        prefs.edit().putLong(ticketCountKey, count).apply();
    }

    public void setLastSentUser(long money) {
        setMoney(money);
    }

    // ---- Search and viewing history

    public List<String> getSearchHistory() {
        // Without delegate, each call returns a new empty list, so the result is never null but
        // additions to it are not kept.
        return delegate != null ? delegate.getSearchHistory() : new ArrayList<String>();
    }

    public void addSearchHistory(String input) {
        if (delegate != null)
            delegate.addSearchHistory(input);
    }

    public void clearSearchHistory() {
        if (delegate != null)
            delegate.clearSearchHistory();
    }

    public void removeSearchHistory(int index) {
        if (delegate != null)
            delegate.removeSearchHistory(index);
    }

    /**
     * Comma-separated ids of the rooms viewed, most recent first.
     */
    public String getHistoryIds() {
        return delegate != null ? delegate.getRoomHistory() : null;
    }

    public String getViewedRoomIds() {
        return getHistoryIds();
    }

    public boolean isRoomVisited(long roomId) {
        // Splits the id list on commas, trims each part and compares it with the decimal text of
        // roomId: "12, 34" with 34 gives true. A null or empty list gives false.
        String ids = getHistoryIds();
        if (TextUtils.isEmpty(ids))
            return false;
        for (String id : ids.split(",")) {
            if (id.trim().equals(String.valueOf(roomId)))
                return true;
        }
        return false;
    }

    public void clearHistory() {
        if (delegate != null)
            delegate.clearRoomHistory();
    }

    public void clearViewedHistory() {
        clearHistory();
    }

    private boolean needReloadHistory;

    public boolean needReloadHistory() {
        return needReloadHistory;
    }

    public void setNeedReloadHistory(boolean need) {
        needReloadHistory = need;
    }

    // ---- Messages and IM settings

    public int getImSettingType() {
        return delegate != null ? delegate.getImSettingType() : 0;
    }

    public void setImSettingType(int type) {
        if (delegate != null)
            delegate.setImSettingType(type);
    }

    public int getImSettingLimitActorLevel() {
        return delegate != null ? delegate.getImSettingLimitActorLevel() : 0;
    }

    public void setImSettingLimitActorLevel(int level) {
        if (delegate != null)
            delegate.setImSettingLimitActorLevel(level);
    }

    public int getImSettingLimitRichLevel() {
        return delegate != null ? delegate.getImSettingLimitRichLevel() : 0;
    }

    public void setImSettingLimitRichLevel(int level) {
        if (delegate != null)
            delegate.setImSettingLimitRichLevel(level);
    }

    public int getImLimitActorLevel() {
        return getImSettingLimitActorLevel();
    }

    public void setImLimitActorLevel(int level) {
        setImSettingLimitActorLevel(level);
    }

    public int getImLimitRichLevel() {
        return getImSettingLimitRichLevel();
    }

    public void setImLimitRichLevel(int level) {
        setImSettingLimitRichLevel(level);
    }

    /**
     * Memory only.
     */
    private int imSettingStart;
    private int imSettingCount;

    public void setImSettingStart(int start) {
        imSettingStart = start;
    }

    public void setImSettingCount(int count) {
        imSettingCount = count;
    }

    public void setImMessageCount(int count, boolean isTotal) {
        if (delegate != null)
            delegate.setImMessageCount(count, isTotal);
    }

    public void setMessageCount(int count) {
        if (delegate != null)
            delegate.setMessageCount(count);
    }

    public int getNewsCount() {
        return delegate != null ? delegate.getTotalMessageCount() : 0;
    }

    public int getNewMessageCount() {
        // Read from the file on each call; reset commits 0 under this key.
        return prefs.getInt(newMessageCountKey, 0);
    }

    public void setNewMessageCount(int count) {
        prefs.edit().putInt(newMessageCountKey, count).apply();
    }

    private boolean newsVisible = true;
    /**
     * Keyed by type, so a later call for the same type replaces the earlier state; memory only,
     * like pushStates.
     */
    private final HashMap<Integer, Boolean> newsStates = new HashMap<>();
    private final HashMap<Integer, Boolean> pushStates = new HashMap<>();

    public void setNewsVisible(boolean visible) {
        newsVisible = visible;
    }

    public void setNewsState(int type, boolean state) {
        newsStates.put(type, state);
    }

    public void setPushState(int type, boolean state) {
        pushStates.put(type, state);
    }

    /** Who may write to her (her receive setting, 55010002). */
    public void setReceiveType(int type) {
        setImSettingType(type);
    }

    // ---- Notifications

    public boolean isPushEnabled() {
        // False without delegate, like the other notification switches below; the quiet-hour
        // getters give 0 in that case.
        return delegate != null && delegate.isNotifyState();
    }

    public boolean isQuietHoursEnabled() {
        return delegate != null && delegate.isNotifyTimeSwitch();
    }

    public int getQuietStartHour() {
        return delegate != null ? delegate.getNotifyStartH() : 0;
    }

    public int getQuietStartMinute() {
        return delegate != null ? delegate.getNotifyStartM() : 0;
    }

    public int getQuietEndHour() {
        return delegate != null ? delegate.getNotifyEndH() : 0;
    }

    public int getQuietEndMinute() {
        return delegate != null ? delegate.getNotifyEndM() : 0;
    }

    public boolean isSoundEnabled() {
        return delegate != null && delegate.isVoiceState();
    }

    public boolean isVibrateEnabled() {
        return delegate != null && delegate.isVibrateState();
    }

    // ---- Stealth (mystery) mode

    public boolean isStealth() {
        return delegate != null && delegate.isStealth();
    }

    public void setStealth(boolean stealth) {
        if (delegate != null)
            delegate.setStealth(stealth);
    }

    public void setMysType(boolean stealth) {
        setStealth(stealth);
    }

    public boolean isStealthOn() {
        return isStealth();
    }

    public boolean isMystery() {
        return isStealth();
    }

    public boolean isMysteryMan() {
        return isStealth();
    }

    public boolean isMysteryUser() {
        return isStealth();
    }

    public boolean isHidden() {
        return isStealth();
    }

    public boolean isStealthFirst() {
        return delegate != null && delegate.isStealthFirst();
    }

    /**
     * Stealth can be switched while the user holds a stealth id or is in stealth mode.
     */
    public boolean isStealthAvailable() {
        // True with a stealth id above 0 or while stealth is on; without delegate both checks fail
        // and the result is false.
        return getStealthId() > 0 || isStealth();
    }

    // ---- Version, update and start-up

    private final String lastVersionCodeKey = "last_version_code";
    private final String lastApkSourceKey = "last_apk_source";
    private final String versionCheckedKey = "version_checked";
    private final String updateFlagKey = "update_flag";
    private final String latestVersionCodeKey = "latest_version_code";
    private final String latestVersionUrlKey = "latest_version_url";
    private final String firstLaunchTimeKey = "first_launch_time";

    public int getLastVersionCode() {
        return prefs.getInt(lastVersionCodeKey, 0);
    }

    public String getLastApkSource() {
        return prefs.getString(lastApkSourceKey, null);
    }

    /**
     * Also records the version code and APK source the check ran with, which MeshowApp compares
     * at the next start.
     */
    public void setVersionChecked(boolean checked) {
        // The flag, the current version code and the APK source go into one apply, so the three
        // values stay in step.
        Editor editor = prefs.edit();
        editor.putBoolean(versionCheckedKey, checked);
        editor.putInt(lastVersionCodeKey, CommonUtil.getVersionCode());
        editor.putString(lastApkSourceKey, CommonUtil.parseApkSource(KKCommonApplication.getInstance()));
        editor.apply();
    }

    private boolean appStarted;

    public void setAppStarted(boolean started) {
        appStarted = started;
    }

    /**
     * True while an update is known to be available.
     */
    public boolean isYes() {
        // Defaults to false when no update flag was stored.
        return prefs.getBoolean(updateFlagKey, false);
    }

    public void setUpdateFlag(boolean hasUpdate) {
        // Written with apply and read back by isYes.
        prefs.edit().putBoolean(updateFlagKey, hasUpdate).apply();
    }

    public void setUpdateVersion(String versionName) {
        if (delegate != null)
            delegate.setNewVersionName(versionName);
    }

    public String getNewVersionName() {
        return delegate != null ? delegate.getNewVersionName() : null;
    }

    public void setLatestVersionCode(int code) {
        prefs.edit().putInt(latestVersionCodeKey, code).apply();
    }

    public void setLatestVersionUrl(String url) {
        prefs.edit().putString(latestVersionUrlKey, url).apply();
    }

    private int versionCheckResult;

    public void setVersionCheckResult(int result) {
        versionCheckResult = result;
    }

    /**
     * Time of the first start, in milliseconds, stored at that start.
     */
    public long getFirstLaunchTime() {
        // The time is stored on the first call of this getter rather than by the constructor: a
        // first call at 5,000 ms stores and returns 5000, and every later call reads 5000 from the
        // file.
        long time = prefs.getLong(firstLaunchTimeKey, 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            prefs.edit().putLong(firstLaunchTimeKey, time).apply();
        }
        return time;
    }

    public boolean isShortcutCreated() {
        return delegate != null && delegate.isShortcutCreated();
    }

    public void setShortcutCreated(boolean created) {
        if (delegate != null)
            delegate.setShortcutCreated(created);
    }

    public boolean shouldCreateShortcut() {
        // Without delegate, isShortcutCreated is false, so this returns true.
        return !isShortcutCreated();
    }

    private boolean firstEnter = true;
    private boolean visitorEntered;

    public void setFirstEnter(boolean first) {
        firstEnter = first;
    }

    public boolean isFirstRun() {
        // Memory only, so it is true at each start until setFirstEnter changes it.
        return firstEnter;
    }

    public void setVisitorEntered(boolean entered) {
        visitorEntered = entered;
    }

    private final String loginSaveSkippedKey = "login_save_skipped";

    public boolean isLoginSaveSkipped() {
        // Defaults to false when never stored.
        return prefs.getBoolean(loginSaveSkippedKey, false);
    }

    // ---- Device info and push client id

    public boolean isDeviceInfoSent() {
        // False without delegate.
        return delegate != null && delegate.isSendPhoneInfo();
    }

    public void setDeviceInfoSent(boolean sent) {
        if (delegate != null)
            delegate.setSendPhoneInfo(sent);
    }

    public boolean isDeviceInfoReported() {
        return isDeviceInfoSent();
    }

    public boolean isDeviceInfoUploaded() {
        return isDeviceInfoSent();
    }

    private final String infoStringKey = "device_info_string";

    public void saveInfoString(String info) {
        // Stored only in the settings file, with apply.
        prefs.edit().putString(infoStringKey, info).apply();
    }

    public void setClientIdSent(boolean sent) {
        setSendClientIdState(sent);
    }

    public String getGtClientId() {
        return getClientId();
    }

    public String getChannel() {
        return delegate != null ? delegate.getAppChannel() : null;
    }

    public String getChannelId() {
        return getChannel();
    }

    // ---- Server-sent configuration

    private int configVersion;
    private int configValue;
    private String configParam;
    private int advisory;

    public void setConfigVersion(int version) {
        configVersion = version;
    }

    public void setConfigValue(int value) {
        configValue = value;
    }

    public int getConfigMode() {
        // Returns the value stored by setConfigValue; configVersion and configParam do not affect
        // it.
        return configValue;
    }

    public void setConfigParam(String param) {
        configParam = param;
    }

    public void setAdvisory(int advisory) {
        this.advisory = advisory;
    }

    public MeshowConfig getServerConfig() {
        return getAppConfig();
    }

    private int casualSwitch;
    private int cdnConfig;
    private long comboThreshold;
    private int publishPermission;

    public int getCasualSwitch() {
        return casualSwitch;
    }

    public int getCdnConfig() {
        return cdnConfig;
    }

    public boolean isCdnEnabled() {
        // Any positive value counts as enabled; 0 and negative values do not.
        return cdnConfig > 0;
    }

    public long getComboThreshold() {
        return comboThreshold;
    }

    public int getPublishPermission() {
        return publishPermission;
    }

    public int getRememberedPayMode() {
        return delegate != null ? delegate.getPayModeRemember() : 0;
    }

    public int getRewardListCount() {
        return prefs.getInt(rewardListCountKey, 0);
    }

    public long getRecordNewUserTime() {
        return recordNewUserTime;
    }

    public void setRegisterTime(long time) {
        recordNewUserTime = time;
        Editor editor = prefs.edit();
        editor.putLong(recordNewUserTimeKey, time);
        editor.apply();
    }

    public String getGamePackageName() {
        return gamePackageName;
    }

    public boolean isGuideSeen() {
        return guideSeen;
    }

    public void setFacePacks(List<FacePack> facePacks) {
        setSunRoomList(facePacks);
    }

    public List<FacePack> getFacePacks() {
        return sunRoomList;
    }

    // ---- Room effects

    public boolean isGiftEffectEnabled() {
        // True when delegate is null, so room effects count as on by default; the two effect
        // checks below behave the same way.
        return delegate == null || delegate.isRoomAnimGift();
    }

    public boolean isGiftAnimDisabled() {
        return !isGiftEffectEnabled();
    }

    public boolean isComboAnimationEnabled() {
        return delegate == null || delegate.isRoomAnimFlow();
    }

    public boolean isAnimatedEmoEnabled() {
        return delegate == null || delegate.isRoomNewAnimEmo();
    }

    private boolean diamondMode;
    private boolean freeGiftMode;
    private boolean micRequestBlocked;

    public boolean isDiamondMode() {
        return diamondMode;
    }

    public boolean isFreeGiftMode() {
        return freeGiftMode;
    }

    public boolean isMicRequestBlocked() {
        return micRequestBlocked;
    }

    private long redirectRoomId;

    public long getRedirectRoomId() {
        return redirectRoomId;
    }

    public boolean hasRedirect(long roomId) {
        // Only a positive redirect id that points at another room counts: with redirect 5, room 6
        // gives true and room 5 gives false, and a redirect of 0 gives false for any room.
        return redirectRoomId > 0 && redirectRoomId != roomId;
    }

    // ---- Shown-once guides and dialogs

    private final String guideShownKey = "gift_guide_shown";
    private final String heartPopShownKey = "heart_pop_shown";
    private final String noticeShownKey = "notice_shown";
    private final String signInShownKey = "sign_in_shown";
    private final String fourYearDialogShownKey = "four_year_dialog_shown";
    private final String backPlayStateKey = "back_play_state";

    public boolean hasShownGuide() {
        return prefs.getBoolean(guideShownKey, false);
    }

    public boolean hasPendingGuide() {
        // The negation of guideSeen, which is memory only.
        return !isGuideSeen();
    }

    public boolean hasShownHeartPop() {
        return prefs.getBoolean(heartPopShownKey, false);
    }

    public boolean isNoticeShown() {
        return prefs.getBoolean(noticeShownKey, false);
    }

    public void setNoticeShown(boolean shown) {
        // Written with apply; isNoticeShown defaults to false.
        prefs.edit().putBoolean(noticeShownKey, shown).apply();
    }

    public boolean isSignInShown() {
        return prefs.getBoolean(signInShownKey, false);
    }

    public boolean isFourYearDialogShown() {
        return prefs.getBoolean(fourYearDialogShownKey, false);
    }

    public void setFourYearDialogShown(boolean shown) {
        prefs.edit().putBoolean(fourYearDialogShownKey, shown).apply();
    }

    /**
     * "1" while the back-play view is active, "0" otherwise.
     */
    public String getBackPlayState() {
        return prefs.getString(backPlayStateKey, "0");
    }

    public void setBackPlayActive(boolean active) {
        // Stored as the text "1" or "0", which getBackPlayState reads back with "0" as its
        // default.
        prefs.edit().putString(backPlayStateKey, active ? "1" : "0").apply();
    }

    /**
     * Id of the floating recommendation already shown, null while none has been.
     */
    public String getHasShowBackPlayKey() {
        return prefs.getString("recommend_showed_id", null);
    }

    // ---- Family and guard

    private final String guardEnabledKey = "guard_enabled";
    private int familyRole;
    private int foreverMedalFlag;
    private int showFamilyMedal;
    private long familyMedalId;

    public boolean isGuardEnabled() {
        return prefs.getBoolean(guardEnabledKey, false);
    }

    public void setGuardEnabled(boolean enabled) {
        // Written with apply; isGuardEnabled defaults to false.
        prefs.edit().putBoolean(guardEnabledKey, enabled).apply();
    }

    public int getFamilyRole() {
        return familyRole;
    }

    public int getForeverMedalFlag() {
        return foreverMedalFlag;
    }

    public int getShowFamilyMedal() {
        return showFamilyMedal;
    }

    public void setFamilyMedalId(long id) {
        familyMedalId = id;
    }

    /** The family's name is the one the me tab and the family dialogs read (getRoomPassword). */
    public void setFamilyName(String name) {
        setRoomPassword(name);
    }

    public void clearFamilyData() {
        // setFamilyId(0) commits 0 to the file, while the role, the medal id and the name held in
        // the room password field are cleared in memory only.
        setFamilyId(0);
        familyRole = 0;
        familyMedalId = 0;
        setRoomPassword(null);
    }

    private boolean firstRecharge;
    private int taskState;

    public void setFirstRecharge(boolean first) {
        firstRecharge = first;
    }

    public void setTaskState(int state) {
        taskState = state;
    }

    /** Number of tasks whose reward is ready, from the last task reply. */
    private int taskCount;

    public void setTaskCount(int count) {
        taskCount = count;
    }
}
