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
import com.galmeto.kkcommon.UserProfileProxy;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.MeshowConfig;
import com.galmeto.kkcommon.message.db.MessageDatabase2;
import com.galmeto.kkcommon.exception.PrerequisiteException;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.RoomInfo3;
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
     * Tag used for log output from this class.
     */
    private final String logTag = AppSettings.class.getSimpleName();
    /**
     * Set only by init8; getInstance throws until then, so init8 must run before any other access.
     */
    private static AppSettings instance = null;

    /**
     * Backing store for every persisted field. Setters update the field first and then write the
     * matching key, so the in-memory value is current even before an apply() reaches disk.
     */
    private SharedPreferences prefs;
    private String roomTitle;
    private int familyId;
    private int currentRoomId = -1;
    private String roomPassword;
    private int roomSeat = -1;
    private String clientId;
    private boolean sendClientIdState = false;
    private String sendClientIdData = null;
    private String cacheSize;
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
     * Starts as an empty list and is replaced only when the stored id string is non-empty. It is
     * therefore never null.
     */
    private List<Long> matchEntries = new ArrayList<>();

    /**
     * Name of the private preferences file that holds all of these keys.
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
    /**
     * Stored value -1 means nothing has been selected; that is the default loadSettings uses.
     */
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

	private int dynamicComment = 1;
    private int dynamicPraise = 1;

	private boolean enabledFlag = false;
    /**
     * Constant answer. It does not depend on any stored preference.
     */
    public boolean isAlwaysOn() {
        return true;
    }

    public boolean isDefaultEnabled() {
        return true;
    }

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
    private boolean guideSeen = true;
    private boolean
            hasPresentSunFollowed = false;
    private boolean
            hasPresentSunUnFollow = false;
    private boolean newRewardTaskFirstHint = true;//新活动 首次提示
    private boolean chatRoomSunshineFirst = true;
    private final String continuousLoginKey = "need_show_continuouslogin";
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
    private boolean accountProtect = false;

    public long getLoginWithoutLogout() {
        return loginWithoutLogout;
    }
    public boolean isAccountProtect() {
        return accountProtect;
    }
    public void setAccountProtect(boolean accountprotect) {
        this.accountProtect = accountprotect;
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
     * Throws PrerequisiteException instead of returning null, so callers fail at once if init8 has
     * not run.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            throw new PrerequisiteException("init()" + AppSettings.class.toString());
        }
        return instance;
    }

    /**
     * 初始化，第一次加载的时候调用
     *
     * @param ctx
     */
    public static void init8(Context ctx) {
        if (ctx == null) {
            throw new NullPointerException();
        }

        instance = new AppSettings(ctx);
    }

    /**
     * Loads every value from preferences and then removes the room-animation key. That key
     * therefore never survives a restart.
     */
    private AppSettings(Context ctx) {
        prefs = ctx.getSharedPreferences(settingsPrefName, Context.MODE_PRIVATE);
        // The listener ignores every change. Outside edits to this file are not copied into the
        // cached fields.
        prefs.registerOnSharedPreferenceChangeListener(new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // 不处理变更
            }
        });

        // Must run before any getter is used. Until then, fields keep their declared defaults.
        loadSettings(ctx);
        // Runs after loading and uses commit(), so the key is already gone when the constructor
        // returns.
        clearRoomAnimViewNotify();
    }

    /**
     * Removes the key outright instead of writing a value, so any later read falls back to that
     * reader's default.
     */
    private void clearRoomAnimViewNotify() {
        Editor editor = prefs.edit();
        editor.remove(roomAnimViewNotifyKey);
        editor.commit();
    }

    /**
     * Copies each stored key into its field. The second argument of each get call is the default
     * used when the key is absent.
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
        // The id list is stored as one string. An absent or empty value keeps matchEntries as the
        // empty list, and only a non-empty string is parsed.
        String idStr = prefs.getString(checkMatchIdEnterKey, null);
        if (idStr != null && !idStr.equalsIgnoreCase("")) {
            matchEntries = CommonUtil.parseIdList(idStr);
        }
        kkStoreVersion = prefs.getInt("kk_store_version", 0);
        kkStoreHasNew = prefs.getBoolean("kk_store_has_new", true);
        mucEmoDefaultTabId = prefs.getInt("muc_emo_default_tab_id", 0);
        emoNewString = prefs.getString("emo_new_string", null);
        emoMd5String = prefs.getString("emo_md5_string", null);

        areaSelected = prefs.getBoolean(areaSelectedKey, false);
        // With no stored value, area id defaults to 7.
        areaId = prefs.getInt(areaIdKey, 7);
        areaName = prefs.getString(areaNameKey, null);
        // When no name has been stored, it is derived from the id and written back together with
        // the id. On the first launch this stores id 7 and its city name, and later loads skip
        // this branch.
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
        chatHasNewFunction = prefs.getBoolean("chat_has_new_fuction", true);
        airTicketNew = prefs.getBoolean("air_ticket_new", true);
        needShowContinuousLogin = prefs.getBoolean(continuousLoginKey, true);
        guideBack = prefs.getBoolean("guideBack", true);
        roomSunOpen = prefs.getBoolean("roomSunOpen", true);
        // The stored default is true, while the field's declared default is false. An install that
        // never saved this key reads true.
        accountProtect = prefs.getBoolean(accountProtectKey, true);
        // Not a preference. This is a localized string resource, read again on every load.
        dynamicMeTitle = ctx.getString(R.string.kk_news_dyamic_me);
        firstLoginShowFirstPayment = prefs.getBoolean(firstLoginShowFirstPaymentKey, true);
        cacheFreshTime = prefs.getLong("cache_fresh_time", 0L);
        // With nothing stored, this is the formatted text for a size of zero.
        cacheSize = prefs.getString("cache_size", CommonUtil.formatSize(0.0));
        // -1 means no time has been recorded.
        lastGameVersionTime = prefs.getLong("last_game_version_time", -1L);
        roomGameVersion = prefs.getString("room_game_version", "");
        keyLoginMode = prefs.getInt("key_login_mode", 2);
        dynamicCount = prefs.getInt("dynamic_count", 0);
        // -1 means no selection has been stored.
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
     * One-way switch: after this call the guide stays hidden across restarts. No setter turns it
     * back on.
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
     * Builds a fingerprint "clientId_timestamp", for example "abc_1700" for client id "abc" and
     * timestamp 1700. When nothing has been stored yet, or the stored fingerprint differs, the
     * sent state is cleared and a room request is built for the client id. An empty client id
     * sends nothing.
     */
    public void resetClientIdIfChanged() {
        String userId = AppSettings.getInstance().getClientId();
        long timestamp = AppSettings.getInstance().getTimestamp();
        // A null client id becomes the text "null" in this string, so the fingerprint is still
        // compared as text.
        String nowClientIdData = userId + "_" + timestamp;

        // 没有记录或与当前不一致时重新发送clientid
        if (TextUtils.isEmpty(sendClientIdData) || !TextUtils.equals(sendClientIdData, nowClientIdData)) {
            AppSettings.getInstance().setSendClientIdState(false);
            if (!AppSettings.getInstance().isSendClientIdState()) {
                userId = AppSettings.getInstance().getClientId();
                if (!TextUtils.isEmpty(userId)) {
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
     * Guards the dynamic count and the per-id message-count removal, so a write and its dispatch
     * are not interleaved across threads.
     */
    private Object dynamicLock = new Object();

    /**
     * Dispatches message 2017 with the new count before storing it. Listeners run while the stored
     * value may still hold the old count.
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

    public void setHasNewGame(boolean hasNew) {
        hasNewGame = hasNew;

        Editor editor = prefs.edit();
        editor.putBoolean(hasNewGameKey, hasNew);
        editor.commit();
    }

    public String getEmoMd5String() {
        return emoMd5String;
    }

    public void setGameVersionCode(String code) {
        this.gameVersionCode = code;

        Editor editor = prefs.edit();
        editor.putString(gameVersionCodeKey, code);
        editor.commit();
    }

    /**
     * Removes the per-id count key, formed from the key prefix plus the id. For example, interval
     * 42 removes "im_new_message_count42".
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
        // Without a delegate this returns null instead of throwing.
        return delegate != null ? delegate.getNickname() : null;
    }

    public boolean isRoomFlagActive() {
        // Without a delegate this reports false.
        return delegate != null ? delegate.isRoomFlagActive() : false;
    }

    /**
     * Logout path. The parent reset runs first. Then the persisted counters, match list and
     * client-id data are cleared in one commit. After that come in-memory resets, UI messages,
     * removal of cached emo config files, delegate data clearing and, last, IM and call logout.
     */
    @Override
    public void reset() {
        // Runs before this class clears its own state.
        super.reset();

        DebugLog.info(logTag, "logout and clear all info...");
        Editor editor = prefs.edit();
        editor.putInt(newMessageCountKey, 0);
        editor.putInt(newDynamicCountKey, 0);
        // Written twice with the same value. Both writes land in the same commit, so the result is
        // 0.
        editor.putInt(intentTypeKey, 0);
        editor.putString(checkMatchIdEnterKey, null);
        editor.putString(sendClientIdDataKey, null);
        editor.putInt(intentTypeKey, 0);
        editor.putBoolean(continuousLoginKey, true);
        editor.commit();

        sendClientIdData = null;
        // Also dispatches message 2017 with count 0 and writes the key again. This happens after
        // the batch commit above.
        setNewDynamicCount(0);
        matchEntries.clear();
        setSunshineEnabled(true);
        needShowContinuousLogin = true;
        setSendClientIdState(false);
        resetRoomState();
        GiftManager.getInstance().refreshStockCategory();
        setLimit(0);
        // Count -2 is sent with message 2017 right after the 0 from setNewDynamicCount, so
        // listeners see two updates in a row.
        MessageCenter.getInstance()
                .dispatch(new AppMessage(2017, 0L, -2, null, null,
                        null));
        // Carries the "me" tab title resource with message 2018.
        MessageCenter.getInstance()
                .dispatch(new AppMessage(2018, 0L, R.string.kk_navigation_tab_me, "me", null,
                        null));
        emoCache.clear();
        // Removes each cached emo.cfg under the emo cache folder for every face pack in the
        // current list. Folders with no such file are skipped.
        for (int i = 0; i < sunRoomList.size(); i++) {
            String emoTxtPath = AppConfig.emoCacheDir + sunRoomList.get(i).getFolderName() + "/emo.cfg";
            File emoTxt = new File(emoTxtPath);
            if (emoTxt.exists()) {
                emoTxt.delete();
            }
        }
        setReady(true);
        setSunEnabled(true);

        setFirstRechargePackageId(-1);
        setFirstRechargeStatus(-1);
        setDynamicCount(0);
        // Dereferences delegate without a null check, unlike getNickname. Reset needs a delegate.
        delegate.clearUserData();
        // IM logout runs only when IM is enabled. The call logout below runs in every case.
        if(ImConfig.enabled) {
        	DebugLog.debug("hsw", "===im logout()");
        	ImLoginManager.getInstance().logout();
        }
        CallLauncher.onLogout();
    }

    /**
     * Clears only the in-memory room fields. The stored family id is left as it was, so a restart
     * reloads it.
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
     * Kept in memory only, with -1 meaning no room. It is not saved to preferences.
     */
    public void setCurrentRoomId(int currentRoomId) {
        this.currentRoomId = currentRoomId;
    }

    public int getFamilyId() {
        return familyId;
    }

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
        this.roomPassword = roomPassword;
    }

    public int getRoomSeat() {
        return roomSeat;
    }

    public void setRoomSeat(int roomSeat) {
        this.roomSeat = roomSeat;
    }

    public MeshowConfig getAppConfig() {
        return ConfigHolder.getInstance().getConfig();
    }

    private boolean areaSelected;

    public boolean isAreaSelected() {
        return areaSelected;
    }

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

    /**
     * An unchanged id returns early. This skips both the write and the name lookup.
     */
    public void setAreaId(int areaId) {
        if (areaId == this.areaId) {
            return;
        }
        this.areaId = areaId;

        Editor editor = prefs.edit();
        editor.putInt(areaIdKey, this.areaId);
        editor.commit();
        // The name is derived from the new id and saved by a second commit, separate from the id's
        // commit.
        setAreaName(CommonUtil.getCityNameById(KKCommonApplication.getInstance(), this.areaId));
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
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

    /**
     * A null list is ignored and the previous list stays. A non-null list is kept by reference,
     * not copied.
     */
    public void setSunRoomList(List<FacePack> sunRoomList) {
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
        return System.currentTimeMillis() / 1000 - cacheFreshTime > 180;
    }

    public String getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(String cacheSize) {
        this.cacheSize = cacheSize;
        // Stamps the refresh time, in seconds, that isCacheExpired measures against.
        this.cacheFreshTime = System.currentTimeMillis() / 1000;

        Editor editor = prefs.edit();
        editor.putString("cache_size", cacheSize);
        editor.putLong("cache_fresh_time", this.cacheFreshTime);
        editor.commit();
    }

    private boolean firstLoginShowFirstPayment;

    public void setFirstLoginShowFirstPayment(boolean should) {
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
     * Reset passes -1 here.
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
        sunshineEnabled = enabled;
    }

    /**
     * Old, low-end or blocked devices, and SDK below 14, always get false. Only other devices get
     * the stored flag.
     */
    public boolean isSpecialSunShown() {
        return (RoomCommonUtils.isOldDevice() || RoomCommonUtils.isLowEndDevice() || RoomCommonUtils
                .isBlockedModel() || Build.VERSION.SDK_INT < 14) ? false : sunshineEnabled;
    }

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
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isSendClientIdState() {
        return sendClientIdState;
    }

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
     * The Boolean is unboxed, so null throws NullPointerException.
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

    /**
     * Stores 1 for open and 0 for closed. When a switch is closed, the new count for its message
     * type (3 for comments, 9 for praise) is set to zero for the current timestamp. Both values
     * are saved in one commit.
     */
    public void setDynamicSwitches(boolean isCommentOpen, boolean isPraiseOpen) {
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

    /**
     * The key is per timestamp, so each user has their own flag. While isEnabled() is true, this
     * always reports shown and reads nothing.
     */
    public boolean isFirstRechargeGuideShown() {
        return isEnabled() ? true : prefs.getBoolean(firstRechargeGuideKey + getTimestamp(), false);
    }

    /**
     * Writes only while isEnabled() is false. Otherwise the call does nothing.
     */
    public void setFirstRechargeGuideShown(boolean shown) {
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

    /**
     * && binds tighter than ||. The result is true when the post-dynamic entrance value is
     * non-zero, or when isEnabled() is false and the wallet balance is non-zero.
     */
    public boolean hasSunshineBalance() {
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

    /**
     * Negative values are ignored and the old count is kept, so the count is never below zero.
     */
    public void setPendingCount(int pendingCount) {
        if (pendingCount >= 0) {
            this.pendingCount = pendingCount;
        }
    }

    private List<RoomInfo3> gameInfoList = new ArrayList<>();
    /**
     * Replaces the contents in place. References held by callers see the new entries. A null list
     * throws NullPointerException after the old entries have already been cleared.
     */
    public void setGameInfoList(List<RoomInfo3> list) {
        gameInfoList.clear();
        gameInfoList.addAll(list);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<RoomInfo3> getGameInfoList() {
        return gameInfoList;
    }

    /**
     * Returns the first entry with a matching id. An empty list or no match gives null.
     */
    public RoomInfo3 findGameInfo(long id) {
        if (gameInfoList != null) {
            for (int i = 0; i < gameInfoList.size(); i++) {
                if (gameInfoList.get(i).id == id) {
                    return gameInfoList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Boxed Boolean, loaded from preferences with default true.
     */
    private Boolean needShowContinuousLoginWindow = true;

    /**
     * Cleared on reset together with the cached emo config files.
     */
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
}
