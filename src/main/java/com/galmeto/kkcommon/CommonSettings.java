/*
 * Keeps the app's settings and the signed-in user's state in one shared object backed by a single
 * private SharedPreferences file. init builds that object once. Its constructor copies nearly
 * every stored value into fields and into a PhotoAlbum profile, whose field names often differ
 * from what they hold: the user id sits in birthday, the nickname in country, and the avatar URLs
 * in displayName, city and province. getInstance throws until init has run. Most setters update
 * the field first and then write the same key with commit or apply, so memory and file stay in
 * step, while some values live in memory only and are lost with the process. saveMyProfile merges
 * server profiles, logout and clearLoginState clear login state, and the message count methods
 * share a lock and publish changes through MessageCenter.
 */
package com.galmeto.kkcommon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.ConfigLoader;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.j.TagInfo;
import com.galmeto.kkcommon.exception.PrerequisiteException;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.struct.CachedItem;
import com.galmeto.kkcommon.struct.ChannelItem;
import com.galmeto.kkcommon.struct.KeyValuePair;
import com.galmeto.kkcommon.struct.MessageTimes;
import com.galmeto.kkcommon.struct.NoticeList;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.SettingInfo;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.RuleEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The one shared instance sits in the static field below, and the constructor is private, so the
 * only way to get an object is init followed by getInstance.
 */
public class CommonSettings {
	private static final String TAG = CommonSettings.class.getSimpleName();

	/**
	 * Set by init and left in place by clearLoginState, so getInstance keeps returning the old
	 * object until init runs again and replaces it.
	 */
	private static CommonSettings instance = null;
	/**
	 * Gates init so that repeated calls, with the same or another context, do nothing.
	 * clearLoginState puts it back to false, which lets the next init build a new instance and
	 * reload every stored value.
	 */
	private static boolean initialized = false;

	public Context getContext() {
		return context;
	}

	private Context context;

	/**
	 * Fails fast with PrerequisiteException instead of returning null when init has not run.
	 */
	public static CommonSettings getInstance() {
		// No lock is taken here, so init must already have published the instance before any
		// caller on another thread asks for it.
		if (instance != null) {
			return instance;
		} else
			throw new PrerequisiteException("init()", CommonSettings.class);
	}

	/*
	 * Initializes the shared settings instance once
	 * */
	public static void init(Context c) {
		// The null test runs before the initialized test, so a null context throws even when an
		// instance already exists.
		if (c == null)
			throw new NullPointerException("ctx null");

		if (!initialized) {
			// The instance is stored before the login flow and the config loader start, so code
			// they reach can already call getInstance without getting PrerequisiteException.
			instance = new CommonSettings(c);
			CommonUtil.startLoginFlow(c);
			// The loader is wired to ConfigHolder as its listener, and this class keeps no
			// reference to it.
			ConfigLoader cl = new ConfigLoader(c);
			cl.setListener(ConfigHolder.getInstance());
			// Set only after every step above has finished. If one of them throws, the flag stays
			// false and a later init runs the whole sequence again, building yet another instance.
			initialized = true;
		}
	}

	/**
	 * Opens the private preference file, then creates the profile and the read-time tracker before
	 * loadPreferences, because loading writes straight into both objects.
	 */
	private CommonSettings(Context ctx) {
		DebugLog.verbose("mFollowIds", "new CommonSetting");
		context = ctx;
		prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// The listener only logs the key that changed and updates no field, so the cached fields
		// reflect the file only as of the last load plus what this class's own setters wrote.
		prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				DebugLog.verbose(TAG, "onSharedPreferenceChanged==>" + key);
			}

		});
		profile = new PhotoAlbum();
		messageReadTracker = new MessageTimes();
		loadPreferences(context);
		// Runs after loading, so each new instance starts with the room animation notify key
		// removed from the file.
		clearRoomAnimViewNotify();
	}

	/**
	 * Copies stored values into fields once per instance. The second argument of each get call is
	 * the value seen on a fresh install or after the key was removed, e.g. playMode 7,
	 * videoDecodeMode 2 and a quiet window from 23:00 to 8:00.
	 */
	private void loadPreferences(Context ctx) {
		account = prefs.getString(accountKey, null);
		accountName = prefs.getString(accountNameKey, null);
		upValue = prefs.getString(upKey, null);
		password = prefs.getString(pwdKey, null);
		loginType = prefs.getInt(loginTypeKey, 0);

		userId = prefs.getString(uidKey, null);
		openPlatform = prefs.getInt(openPlatformKey, -1);

		versionCode = prefs.getInt(versionCodeKey, 0);
		bootVersionCode = prefs.getInt(bootVersionCodeKey, 0);
		gameApplyLiveFace = prefs.getString(applyLiveFaceKey, null);
		playMode = prefs.getInt(playModeKey, 7);
		videoDecodeMode = prefs.getInt(videoDecodeKey, 2);
		gameApplyLiveCard = prefs.getString(applyLiveCardKey, null);
		gameApplyLiveName = prefs.getString(applyLiveNameKey, null);
		gameApplyLivePhone = prefs.getString(applyLivePhoneKey, null);
		gameApplyLivePoster = prefs.getString(applyLivePosterKey, null);

		// Avatar URLs live in PhotoAlbum fields with unrelated names: the main one in displayName,
		// the 1280 one in city and the original one in province. getProfileName, getAvatarUrl1280
		// and getProfileAvatar read them back.
		profile.setDisplayName(prefs.getString(avatarUrlKey, null));//AvatarUrl
		profile.setCity(prefs.getString(avatarUrl1280Key, null));//AvatarUrl_1280
		profile.setProvince(prefs.getString(avatarUrlOriginalKey, null));//AvatarUrl_original

		// Sex goes to gender (default 1), cityId to level and ipCityId to fansCount. getCityId and
		// getIpCityId return level and fansCount.
		profile.setGender(prefs.getInt(sexKey, 1));//Sex
		profile.setLevel(prefs.getInt(cityIdKey, 0));//cityId
		profile.setFansCount(prefs.getInt(ipCityIdKey, 0));//ipCityId

		// The user id is read as a long from NewUserId, and -1 means the key is absent. In that
		// case the int UserId key is read instead (default 0) and copied to NewUserId through
		// setUserId. Example: UserId 123 with no NewUserId gives uid 123 and writes NewUserId 123,
		// so the next load takes the long path directly.
		long uid = prefs.getLong(newUserIdKey, -1);
		if (uid == -1) {
			uid = prefs.getInt(userIdKey, 0);
			setUserId(uid);
		}
		// getSelfUserId and every per-user key suffix take the id from the profile's birthday
		// field.
		profile.setBirthday(uid);

		// The lucky id goes to followCount, the lucky new id type to visitCount, the lucky id type
		// to friendCount and the nickname to country. getProfileStatus, getProfileBio, getNickname
		// and getCountry read these back.
		profile.setFollowCount(prefs.getInt(userLuckyIdKey, 0));
		profile.setVisitCount(prefs.getInt(userLuckyNewIdTypeKey, 0));
		profile.setFriendCount(prefs.getInt(userLuckyIdTypeKey, 0));
		profile.setCountry(prefs.getString(nickNameKey, null));

		// The actor tag is kept in followState, where getActorTag, isActor and their aliases read
		// it.
		profile.setFollowState(prefs.getInt(actorTagKey, 0));
		// Each of these six values may be stored as a long or as an int entry. getLong on an int
		// entry throws ClassCastException, so the catch reads it as an int and widens it.
		// saveMyProfile writes these keys with putLong.
		try {
			profile.setCreateTime(prefs.getLong(profileActorCurrentKey, 0));
		} catch (ClassCastException e) {
			profile.setCreateTime(prefs.getInt(profileActorCurrentKey, 0));
		}
		try {
			profile.setStartTime(prefs.getLong(profileActorStartKey, 0));
		} catch (ClassCastException e) {
			profile.setStartTime(prefs.getInt(profileActorStartKey, 0));
		}
		try {
			profile.setEndTime(prefs.getLong(profileActorEndKey, 0));
		} catch (ClassCastException e) {
			profile.setEndTime(prefs.getInt(profileActorEndKey, 0));
		}
		try {
			profile.setFileSize(prefs.getLong(profileRichCurrentKey, 0));
		} catch (ClassCastException e) {
			profile.setFileSize(prefs.getInt(profileRichCurrentKey, 0));
		}
		try {
			profile.setDuration2(prefs.getLong(profileRichEndKey, 0));
		} catch (ClassCastException e) {
			profile.setDuration2(prefs.getInt(profileRichEndKey, 0));
		}
		try {
			profile.setUpdateTime2(prefs.getLong(profileRichStartKey, 0));
		} catch (ClassCastException e) {
			profile.setUpdateTime2(prefs.getInt(profileRichStartKey, 0));
		}

		userRoomHistory = prefs.getString(userRoomHistoryKey, null);
		meshowUserUpdate = prefs.getString(meshowUserUpdateKey, null);
		gameUserUpdate = prefs.getString(gameUserUpdateKey, null);
		newVersionName = prefs.getString(newVersionNameKey, null);
		sendPhoneInfo = prefs.getBoolean(sendPhoneInfoKey, false);
		hasNew = prefs.getBoolean(hasNewKey, false);
		liveHallFirstHint = prefs.getBoolean(liveHallFirstHintKey, true);
		newLiveHallFirstHint = prefs.getBoolean(newLiveHallFirstHintKey, true);
		chatRoomNewflagFirst = prefs.getBoolean(chatRoomNewflagFirstKey, false);
		chatFirst = prefs.getBoolean(chatFirstKey, true);
		firstLaunch = prefs.getBoolean(firstLaunchKey, true);
		liveroomRecommendClick = prefs.getBoolean(liveroomRecommendClickKey, false);
		cellHdPlaymodeFirstHint = prefs.getBoolean(cellHdPlaymodeFirstHintKey, true);
		cellHdNewtipFirstHint = prefs.getBoolean(cellHdNewtipFirstHintKey, true);
		shortcutCreated = prefs.getBoolean(shortcutCreatedKey, false);

		// The third-party login tokens, ids and expiry values are loaded here. isWeiboSessionValid
		// compares the first expiry against the current time in seconds.
		weiboToken = prefs.getString(weiboTokenKey, null);
		weiboUid = prefs.getString(weiboUidKey, null);
		weiboExpires = prefs.getLong(weiboExpresKey, 0);

		stealth = prefs.getBoolean(stealthKey, false);
		stealthName = prefs.getString(stealthNameKey, null);
		stealthFirst = prefs.getBoolean(stealthFirstKey, true);
		phoneNum = prefs.getString(phoneNumKey, null);

		deviceUuid = prefs.getString(deviceUuidKey, null);

		qqToken = prefs.getString(qqTokenKey, null);
		qqOpenId = prefs.getString(qqOpenidKey, null);
		qqExpires = prefs.getLong(qqExpresKey, 0);

		wxToken = prefs.getString(wxTokenKey, null);
		wxOpenId = prefs.getString(wxOpenidKey, null);
		wxExpires = prefs.getLong(wxExpresKey, 0);
		wechatUnionId = prefs.getString(wechatUnionidKey, null);
		roomAnimGift = prefs.getBoolean(roomAnimGiftKey, true);
		roomAnimScreenfly = prefs.getBoolean(roomAnimScreenflyKey, true);
		roomAnimEmo = prefs.getBoolean(roomAnimEmoKey, true);
		roomNewAnimEmo = prefs.getBoolean(roomNewAnimEmoKey, true);
		roomAnimFlow = prefs.getBoolean(roomAnimFlowKey, true);

		// These notification defaults match what resetNotifySettings writes: notify and voice on,
		// vibrate and the time switch off, quiet window 23:00 to 8:00, whisperActor and
		// whisperFollow on, and whisperAll off.
		notifyState = prefs.getBoolean(notifyStateKey, true);
		notifyTimeSwitch = prefs.getBoolean(notifyTimeSwitchKey, false);
		voiceState = prefs.getBoolean(voiceStateKey, true);
		vibrateState = prefs.getBoolean(vibrateStateKey, false);
		notifyStartH = prefs.getInt(notifyStartHKey, 23);
		notifyStartM = prefs.getInt(notifyStartMKey, 0);
		notifyEndH = prefs.getInt(notifyEndHKey, 8);
		notifyEndM = prefs.getInt(notifyEndMKey, 0);
		whisperActor = prefs.getBoolean(whisperActorKey, true);
		whisperFollow = prefs.getBoolean(whisperFollowKey, true);
		whisperAll = prefs.getBoolean(whisperAllKey, false);
		// The stored server switches overwrite the static flags, using the current static value as
		// the default, so an unset key leaves whatever the config classes started with.
		// setDebugStatus, setSandboxStatus and setBetaStatus write these keys.
		EnvConfig.isTest = prefs.getBoolean(debugStatusKey, EnvConfig.isTest);
		GlobalConfig.isTest = prefs.getBoolean(sandboxStatusKey, GlobalConfig.isTest);//是否连沙箱服务器
		GlobalConfig.isAlternate = prefs.getBoolean(betaStatusKey, GlobalConfig.isAlternate);//是否使用内测默认channal

		roomToFamilyWarn = prefs.getBoolean(roomToFamilyWarnKey, true);

		roomPlayMode2g = prefs.getInt(roomPlayMode2gKey, 4);
		roomPlayModeWifi = prefs.getInt(roomPlayModeWifiKey, 1);

		//3G上网绑定
		publishRefresh = prefs.getBoolean(publishRefreshKey, false);
		uni3GNetMob = prefs.getString(uni3GNetMobKey, null);
		uni3GNetNew = prefs.getBoolean(uni3GNetNewKey, true);
		uniSimImei = prefs.getString(uniSimImeiKey, null);
		uni3GNetBuyState = prefs.getInt(uni3GNetBuyStateKey, 3);
		uni3GNetUser = prefs.getBoolean(uni3GNetUserKey, false);
		uni3GNetQuitGuide = prefs.getBoolean(uni3GNetQuitGuideKey, true);
		systemMessageCount = prefs.getInt(newMessageCountKey, 0);
		newMessageShowFlag = prefs.getBoolean(newMessageShowFlagKey, true);
		needSetPassword = prefs.getBoolean(needSetPassWordKey, false);

		if (lastOrientation != -2) {
			lastOrientation = prefs.getInt(lastOrientationKey, -1);
		}
		// The device id is computed from the context on each load rather than read from the file.
		deviceId = CommonUtil.getDeviceId3(ctx);
		// This key and several later ones are plain literals rather than key fields. The writer
		// must use the same literal, as setPayModeRemember does with pay_mode_remember.
		lastGameVersionTime = prefs.getLong("last_game_version_time", -1L);
		roomGameVersion = prefs.getString("room_game_version", "");
		roomTheme = prefs.getString(roomThemeKey, null);//缓存上次的皮肤主题
		isLiveFinishFromNtf = prefs.getBoolean(isLiveFinishFromNtfKey, false);

		// Read times are stored per account under a key ending in the user id, e.g.
		// messageLastReadTime1001 for user 1001, so switching users keeps their read times apart.
		// setUserId and saveMyProfile reload the tracker the same way.
		if (messageReadTracker != null)
			messageReadTracker.fromJson(prefs.getString(messageLastReadTimeKey + getSelfUserId(), ""));

		//支付方式记忆
		payModeRemember = prefs.getInt("pay_mode_remember", 0);
		dynamicImgFirst = prefs.getBoolean(dynamicImgFirstKey, true);
		hasShowFourYear = prefs.getBoolean(hasShowFourYearKey, false);
		fourYearVersion = prefs.getInt(fourYearVersionKey, 0);
		hasShowNameCardTopGuide = prefs.getBoolean(hasShowNameCardTopGuideKey, false);
		hasForbiddenMicPermission = prefs.getBoolean(hasForbiddenMicPermissionKey, false);
		vrGiftGuideFinish = prefs.getBoolean(vrGiftGuideFinishKey, false);
		hasShowDanmaTip = prefs.getBoolean(hasShowDanmaTipKey, false);
		vrMicOn = prefs.getBoolean(vrMicOnKey, true);
		showVrCountDown = prefs.getBoolean(showVrCountDownKey, true);
		exitTalkModeTimes = prefs.getInt(exitTalkModeTimesKey, 0);
		vrTalkGuide = prefs.getBoolean(vrTalkGuideKey, false);
		vrSerialGiftGuide = prefs.getBoolean(vrSerialGiftGuideKey, false);
		vrHookGuide = prefs.getBoolean(vrHookGuideKey, false);

		showDay7SignDialog = prefs.getInt(showDay7SignDialogKey, 0);
		day7CurrentTime = prefs.getString(day7CurrentTimeKey, "");

		imSettingType = prefs.getInt("im_setting_type", 1);
		imSettingLimitActorLevel = prefs.getInt("im_setting_limit_actor_level", 1);
		imSettingLimitRichLevel = prefs.getInt("im_setting_limit_rich_level", 1);

		firstRechargePackageId = prefs.getInt(firstRechargePackageIdKey, 0);
		firstRechargeStatus = prefs.getInt(firstRechargeStatusKey, 0);
		firstPkPropDetailGuide = prefs.getBoolean(firstPkPropDetailGuideKey, true);

		//加载优惠券数量
		couponCount = prefs.getInt(couponCountKey, 0);

		//加载app是否第一次登录
		firstStartLogin = prefs.getBoolean(firstStartLoginKey, false);

		//加载app是否从后台返回登录
		isBack = prefs.getBoolean(isBackKey, false);

		splashUrl = prefs.getString(splashUrlKey, null);

		keyRoomGiftImageVersion = prefs.getInt(keyRoomGiftImageVersionKey, 0);
		keyRoomSocketGiftImageVersion = prefs.getInt(keyRoomSocketGiftImageVersionKey, 0);
		keyRoomPkPayRemind = prefs.getBoolean(keyRoomPkPayRemindKey, true);

		hasShowTencent = prefs.getBoolean(hasShowTencentKey, false);
		tencentVersion = prefs.getInt(tencentVersionKey, 0);

		needRemindMoney = prefs.getBoolean("need_remind_money", true);
		dynamicVideoGuide = prefs.getBoolean("dynamic_video_guide", true);

		keyShowGuideBonus = prefs.getBoolean(keyShowGuideBonusKey, true);
		needSkillAut = prefs.getBoolean("KEY_NEED_SKILL_AUT", true);

		bizNo = prefs.getString(bizNoKey, null);
		familyId = prefs.getInt(familyIdKey, 0);
		certNo = prefs.getString(certNoKey, null);

		isAbroad = prefs.getBoolean(isAbroadKey, false);

		certNo = prefs.getString(certNoKey, null);

		keyDeliverName = prefs.getString(keyDeliverNameKey, null);
		keyDeliverPhone = prefs.getString(keyDeliverPhoneKey, null);
		keyDeliverAddress = prefs.getString(keyDeliverAddressKey, null);
		keyDeliverCompleteAddress = prefs.getString(keyDeliverCompleteAddressKey, null);
		userVerifyType = prefs.getInt(userVerifyTypeKey, -1);

		hasCheckX86 = prefs.getBoolean("has_check_x86", false);
		isX86 = prefs.getBoolean("is_x86", false);

	}

	//true:从后台返回登录
	public void setBack(boolean isBack) {
		this.isBack = isBack;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(isBackKey, this.isBack);
		editor.commit();
	}

	public boolean isFirstStartLogin() {
		return firstStartLogin;
	}

	public void setFirstStartLogin(boolean firstStartLogin) {
		this.firstStartLogin = firstStartLogin;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(firstStartLoginKey, this.firstStartLogin);
		editor.commit();
	}

	/**
	 * Removes the key instead of writing a value, so any reader falls back to the default it
	 * passes.
	 */
	private void clearRoomAnimViewNotify() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("room_anim_view_notify");
		editor.commit();
	}

	/**
	 * Writes the profile cursor, which getProfileTime and getMoney both return. clearLoginState
	 * calls this with 0.
	 */
	public void setProfileId(long space) {
		if (profile != null) {
			profile.setCursor(space);
		}
	}

	/**
	 * Returns -1 when no profile exists, whereas getMoney returns 0 for the same case.
	 */
	public long getProfileTime() {
		return profile != null ? profile.getCursor() : -1;
	}

	public void setProfileExtraId(long s) {
		if (profile != null) {
			profile.setUpdateTime(s);
		}
	}

	public long getProfileExpireTime() {
		return profile != null ? profile.getUpdateTime() : -1;
	}

	/**
	 * pageNumber and sequenceId are filled by saveMyProfile from any non-negative value the server
	 * profile carries.
	 */
	public int getProfileCount() {
		return profile != null ? profile.getPageNumber() : 0;
	}

	public long getProfileLong() {
		return profile != null ? profile.getSequenceId() : 0;
	}

	/**
	 * Both parts must hold: pageNumber not zero and sequenceId above zero. Example: pageNumber 3
	 * with sequenceId 0 gives false, and pageNumber 3 with sequenceId 8 gives true.
	 */
	public boolean hasValidProfile() {
		if (getProfileCount() != 0 && getProfileLong() > 0)
			return true;
		else
			return false;
	}

	/**
	 * && binds tighter than ||, so the id matches when it is the signed-in id, or when stealth is
	 * on and it is the stealth original id. Example: with self 100, stealth on and original 200,
	 * both 100 and 200 give true; with stealth off only 100 does.
	 */
	public boolean isCurrentUserOrOwner(long userId) {
		return userId == getSelfUserId() || isStealth() && userId == getStealthOriginalId();
	}

	/**
	 * roomType holds the value set by setProfileLevel; getRichLevel and getLevel read the same
	 * field.
	 */
	public int getProfileValue() {
		return profile != null ? profile.getRoomType() : -1;
	}

	public void setProfileInt(int space) {
		if (profile != null) {
			profile.setAge(space);
		}
	}

	/**
	 * The age field backs both this and getAge, and setProfileInt and setAge write it in memory
	 * only.
	 */
	public int getProfileLevel() {
		return profile != null ? profile.getAge() : -1;
	}

	/**
	 * Returns the lucky id, which loadPreferences and setLuckyId put into followCount.
	 */
	public int getProfileStatus() {
		return profile != null ? profile.getFollowCount() : -1;
	}

	/**
	 * The same gender value getGender returns.
	 */
	public int getProfileSubLevel() {
		return profile != null ? profile.getGender() : -1;
	}

	/**
	 * The main avatar URL, written by setAvatarUrl.
	 */
	public String getProfileName() {
		return profile != null ? profile.getDisplayName() : null;
	}

	/**
	 * The original-size avatar URL, kept in province.
	 */
	public String getProfileAvatar() {
		return profile != null ? profile.getProvince() : null;
	}

	/**
	 * The nickname, kept in country; getNickname and getCountry return the same value.
	 */
	public String getProfileBio() {
		return profile != null ? profile.getCountry() : null;
	}

	public String getProfileTag() {
		return profile != null ? profile.getDescription() : null;
	}

	public void setProfileField(String s) {
		if (profile != null) {
			profile.setDescription2(s);
		}
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * The visible digits are compared when both the stored and the new number are non-empty, the
	 * new one contains a star and both have equal length. With stars ending the string, the part
	 * before the first star must match: stored 10012345678 and new 1001234**** keep the full
	 * number. With stars inside, the part after the last star must match, as with 100****5678. A
	 * fully starred string, or one whose visible part differs, is saved as given.
	 */
	public void setPhoneNum(String phoneNum) {
		// a masked number that matches the stored one in its visible part is not saved
		if (!TextUtils.isEmpty(this.phoneNum) && !TextUtils.isEmpty(phoneNum) && phoneNum.contains("*") && phoneNum.length() == this.phoneNum.length()) {
			int lastStar = phoneNum.lastIndexOf("*");
			// A star in the last position means the mask runs to the end of the string.
			if (lastStar == phoneNum.length() - 1) {
				int firstStar = phoneNum.indexOf("*");
				if (firstStar > 0 && this.phoneNum.substring(0, firstStar).equals(phoneNum.substring(0, firstStar)))
					return;
			} else if (this.phoneNum.substring(lastStar + 1).equals(phoneNum.substring(lastStar + 1)))
				return;
		}
		this.phoneNum = phoneNum;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(phoneNumKey, phoneNum);
		editor.commit();
	}

	/**
	 * Updates the static flag at once and persists it, so loadPreferences restores it on the next
	 * start.
	 */
	public void setDebugStatus(boolean isTestServer) {
		EnvConfig.isTest = isTestServer;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(debugStatusKey, isTestServer);
		editor.commit();
	}

	/**
	 * Same pattern as setDebugStatus, for the sandbox flag in GlobalConfig.
	 */
	public void setSandboxStatus(boolean isSandbox) {
		GlobalConfig.isTest = isSandbox;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(sandboxStatusKey, isSandbox);
		editor.commit();
	}

	public void setBetaStatus(boolean isBeta) {
		GlobalConfig.isAlternate = isBeta;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(betaStatusKey, isBeta);
		editor.commit();
	}

	/**
	 * The main avatar URL is kept in the profile's displayName, matching the AvatarUrl key that
	 * loadPreferences reads.
	 */
	public void setAvatarUrl(String url) {
		profile.setDisplayName(url);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(avatarUrlKey, url);
		editor.commit();
	}

	/**
	 * profile is assigned only in the constructor and in logout, both times with a new object, so
	 * the unguarded calls on it here and below do not meet null.
	 */
	public String getAvatarUrl1280() {
		return profile.getCity();
	}

	public void setNickName(String name) {
		DebugLog.info(TAG, "setNickName->" + name);
		profile.setCountry(name);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(nickNameKey, name);
		editor.commit();
	}

	public void setSex(int sex) {
		DebugLog.info(TAG, "setSex->" + sex);
		profile.setGender(sex);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(sexKey, sex);
		editor.commit();
	}

	/**
	 * Read straight from the public field. saveMyProfile copies it when non-zero, and it is not
	 * stored in the file.
	 */
	public int getProfileFlag() {
		return profile.profileFlag;
	}

	/**
	 * Sets roomType in memory only. getProfileValue, getRichLevel and getLevel return it, and
	 * after a restart it is gone until saveMyProfile or this setter runs again.
	 */
	public void setProfileLevel(int level) {
		profile.setRoomType(level);
	}

	/**
	 * setFollowIds
	 *
	 * @param followIds
	 */
	public void setFollowIds(StringBuilder followIds) {
		DebugLog.info(TAG, "setFollowIds->" + followIds);
		// Null or empty input leaves both the count and the ids unchanged.
		if (followIds != null && !TextUtils.isEmpty(followIds.toString())) {
			// The count is the number of comma-separated pieces, e.g. 1,2,3 gives 3. String.split
			// drops trailing empty pieces, so 1,2, gives 2. The count goes to sortOrder, which
			// getFollowIdCount returns.
			profile.setSortOrder(followIds.toString().split(",").length);
			profile.setFollowIds(followIds.toString());
		}
	}

	/**
	 * Adds one followed id in memory, without changing the count kept through setFollowIdCount.
	 */
	public void setProfileUnique(long li) {
		profile.addFollowId(li);
	}

	public void setProfileExtra(long li) {
		profile.removeFollowId(li);
	}

	/**
	 * isFollowing(long) forwards here.
	 */
	public boolean isProfileMatched(long li) {
		return profile.hasFollowId(li);
	}

	public String getFollowIdsText() {
		return profile.getFollowIds().toString();
	}

	/**
	 * Returns the profile's own list object, the same one getFriends returns and addFriend appends
	 * to.
	 */
	public ArrayList<Photo> getFollowList() {
		return profile.getPhotos();
	}

	public void addFollow(Photo as) {
		if (as != null) {
			profile.removePhoto(as);
		}
	}

	public void setFollowList(ArrayList<Photo> list) {
		profile.setPhotos(list);
	}

	public void setProfileNumber(int Number) {
		profile.setPriceLevel(Number);
	}

	public int getFollowIdCount() {
		return profile.getSortOrder();
	}

	public void setFollowIdCount(int level) {
		profile.setSortOrder(level);
	}

	/**
	 * The same object getWallet returns. A caller that keeps it sees the reset logout performs,
	 * but not the new profile logout creates afterwards.
	 */
	public PhotoAlbum getProfile() {
		return profile;
	}

	/**
	 * The id is set before the read-time key is built, so getSelfUserId in that key already
	 * returns the new id and the tracker reloads the new account's read times.
	 */
	public void setUserId(long userId) {
		profile.setBirthday(userId);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(newUserIdKey, userId);
		editor.commit();

		if (messageReadTracker != null)
			messageReadTracker.fromJson(prefs.getString(messageLastReadTimeKey + getSelfUserId(), ""));
	}

	/**
	 * Kept in followCount and committed under UserLuckyId, where loadPreferences reads it back.
	 */
	public void setLuckyId(int ULuckyId) {
		profile.setFollowCount(ULuckyId);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(userLuckyIdKey, ULuckyId);
		editor.commit();
	}

	public void setLuckyNewIdType(int ULuckyNewIdType) {
		profile.setVisitCount(ULuckyNewIdType);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(userLuckyNewIdTypeKey, ULuckyNewIdType);
		editor.commit();
	}

	/**
	 * 申请主播姓名
	 *
	 * @param n 申请主播姓名
	 */
	public void setGameApplyLiveName(String n) {
		this.gameApplyLiveName = n;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(applyLiveNameKey, gameApplyLiveName);
		editor.commit();
	}

	/**
	 * 申请主播海报
	 *
	 * @param n 申请主播海报
	 */
	public void setGameApplyLivePoster(String n) {
		this.gameApplyLivePoster = n;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(applyLivePosterKey, gameApplyLivePoster);
		editor.commit();
	}

	/**
	 * 申请主播卡号
	 *
	 * @param c 申请主播卡号
	 */
	public void setGameApplyLiveCard(String c) {
		this.gameApplyLiveCard = c;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(applyLiveCardKey, gameApplyLiveCard);
		editor.commit();
	}

	/**
	 * 设置用户拥有的靓号等级
	 */
	public void setLuckyIconType(int LuckyIconType) {
		profile.wealthLevel = LuckyIconType;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(userLuckyIconTypeKey, LuckyIconType);
		editor.commit();
	}

	/**
	 * Merges a UserInfo2 into the held profile. selectedCount, keyword and threshold are copied
	 * only when set (non-zero or non-blank), while hint and mode are copied as given. getKeyword
	 * is trimmed without a null test, so it must return a string. Nothing here is written to the
	 * file.
	 */
	public void saveProfileBase(UserInfo2 profile) {
		if (profile.getSelectedCount() != 0) {
			// selectedCount goes into the profile's userId field, which is separate from the
			// birthday field that getSelfUserId reads.
			this.profile.setUserId(profile.getSelectedCount());
		}

		if (!profile.getKeyword().trim().equals("")) {
			this.profile.setKeyword(profile.getKeyword());
		}

		if (profile.getThreshold() != 0) {
			this.profile.setThreshold(profile.getThreshold());
		}

		this.profile.setHint(profile.getHint());

		this.profile.setMode(profile.getMode());
	}

	/**
	 * Merges a server profile into the held one, field by field. Most fields are copied only when
	 * non-zero or non-empty, so a partial profile does not blank values already known. The
	 * persisted fields are the ones loadPreferences reads back, all queued on one editor and
	 * committed once at the end.
	 */
	public void saveMyProfile(PhotoAlbum profile) {
		DebugLog.info(TAG, "saveMyProfile->" + profile);

		// This editor collects every file write below, and nothing reaches the file until the
		// commit at the end.
		SharedPreferences.Editor editor = prefs.edit();

		// The base fields are merged first, by the same rules saveProfileBase applies elsewhere.
		saveProfileBase((UserInfo2) profile);

		if (profile.getMedals() != null) {
			this.profile.setMedals(profile.getMedals());
		}

		if (profile.getBadges() != null) {
			this.profile.setBadges(profile.getBadges());
		}

		if (profile.getCursor() != 0) {
			this.profile.setCursor(profile.getCursor());
		}

		if (!TextUtils.isEmpty(profile.getHeadPhoto())) {
			this.profile.setHeadPhoto(profile.getHeadPhoto());
		}

		if (!TextUtils.isEmpty(profile.getCoverPhoto())) {
			this.profile.setCoverPhoto(profile.getCoverPhoto());
		}

		if (!TextUtils.isEmpty(profile.getBgPhoto())) {
			this.profile.setBgPhoto(profile.getBgPhoto());
		}

		if (profile.getPriceLevel() != 0) {
			this.profile.setPriceLevel(profile.getPriceLevel());
		}

		// Follow ids are taken from their text form and, when non-empty, replace the current ones.
		// The count is handled separately by the sortOrder check below.
		String followsStr = profile.getFollowIds() != null ? profile.getFollowIds().toString() : null;
		if (!TextUtils.isEmpty(followsStr) && !followsStr.equals(this.profile.getFollowIds())) {
			this.profile.setFollowIds(profile.getFollowIds().toString());
		}

		// -1 marks an absent count, so 0 is still copied here, unlike the fields tested against 0.
		if (profile.getSortOrder() != -1) {
			this.profile.setSortOrder(profile.getSortOrder());
		}

		if (profile.profileFlag != 0) {
			this.profile.profileFlag = profile.profileFlag;
		}

		// level and fansCount are the city and IP city ids, so they are persisted under cityId and
		// ipCityId.
		if (profile.getLevel() != 0) {
			this.profile.setLevel(profile.getLevel());
			editor.putInt(cityIdKey, profile.getLevel());
			this.profile.setLevel(profile.getLevel());
		}

		if (profile.getFansCount() != 0) {
			this.profile.setFansCount(profile.getFansCount());
			editor.putInt(ipCityIdKey, profile.getFansCount());
			this.profile.setFansCount(profile.getFansCount());
		}

		// The avatar URLs and the nickname are written only when non-empty and different from the
		// current value, so an equal value causes no file write.
		String dName = profile.getDisplayName();
		if (!TextUtils.isEmpty(dName) && !profile.getDisplayName().equals(this.profile.getDisplayName())) {
			this.profile.setDisplayName(dName);
			editor.putString(avatarUrlKey, dName);
		}

		String city = profile.getCity();
		if (!TextUtils.isEmpty(city) && !profile.getCity().equals(this.profile.getCity())) {
			this.profile.setCity(city);
			editor.putString(avatarUrl1280Key, city);//AvatarUrl_1280
		}

		String init = profile.getProvince();
		if (!TextUtils.isEmpty(init) && !profile.getProvince().equals(this.profile.getProvince())) {
			this.profile.setProvince(init);
			editor.putString(avatarUrlOriginalKey, init);
		}

		String country = profile.getCountry();
		if (country != null && !"".equals(country) && !country.equals(this.profile.getCountry())) {
			this.profile.setCountry(country);
			editor.putString(nickNameKey, country);
		}

		// roomId and roomType change memory only; they are not persisted.
		if (profile.getRoomId() != 0) {
			this.profile.setRoomId(profile.getRoomId());
		}

		if (profile.getRoomType() != 0) {
			if (profile.getRoomType() != this.profile.getRoomType()) {
				this.profile.setRoomType(profile.getRoomType());

			}
		}

		// Gender is copied whenever it differs, 0 included, unlike most fields here.
		if (profile.getGender() != this.profile.getGender()) {
			this.profile.setGender(profile.getGender());
			editor.putInt(sexKey, profile.getGender());
		}

		// A non-zero birthday is the user id. It is persisted under NewUserId and the read-time
		// tracker is reloaded for it. The tracker key is not in this editor, so reading prefs
		// before the commit gets its stored value.
		if (profile.getBirthday() != 0) {
			this.profile.setBirthday(profile.getBirthday());
			editor.putLong(newUserIdKey, profile.getBirthday());
			if (messageReadTracker != null)
				messageReadTracker.fromJson(prefs.getString(messageLastReadTimeKey + getSelfUserId(), ""));
		}

		// The lucky values are persisted under the same keys setLuckyId and setLuckyNewIdType use.
		if (profile.getFollowCount() != 0) {
			this.profile.setFollowCount(profile.getFollowCount());
			editor.putInt(userLuckyIdKey, profile.getFollowCount());
		}

		if (profile.getFriendCount() != 0) {
			this.profile.setFriendCount(profile.getFriendCount());
			editor.putInt(userLuckyIdTypeKey, profile.getFriendCount());
		}

		if (profile.getVisitCount() != 0) {
			this.profile.setVisitCount(profile.getVisitCount());
			editor.putInt(userLuckyNewIdTypeKey, profile.getVisitCount());
		}

		if (profile.getRankScore() != 0) {
			this.profile.setRankScore(profile.getRankScore());
		}

		// A non-empty photo list replaces the current list object; an empty one leaves the held
		// list in place.
		if (profile.getPhotos().size() != 0) {
			this.profile.setPhotos(profile.getPhotos());
		}

		//身份标签
		if (profile.getActorTag() != 0) {
			// With a non-zero tag, memory and file both change. With 0, the file gets 0 while the
			// in-memory tag keeps its value until the next load, so a held tag of 1 reads 1 now
			// and 0 after a restart.
			this.profile.setFollowState(profile.getActorTag());
			editor.putInt(actorTagKey, profile.getActorTag());
		} else {
			editor.putInt(actorTagKey, 0);
		}
		// These are the six keys loadPreferences reads with its long-or-int fallback, and putLong
		// stores them as long. getDuration feeds duration2 and the profile_richend key.
		if (profile.getCreateTime() != 0) {
			this.profile.setCreateTime(profile.getCreateTime());
			editor.putLong(profileActorCurrentKey, profile.getCreateTime());
		}
		if (profile.getEndTime() != 0) {
			this.profile.setEndTime(profile.getEndTime());
			editor.putLong(profileActorEndKey, profile.getEndTime());
		}
		if (profile.getStartTime() != 0) {
			this.profile.setStartTime(profile.getStartTime());
			editor.putLong(profileActorStartKey, profile.getStartTime());
		}
		if (profile.getFileSize() != 0) {
			this.profile.setFileSize(profile.getFileSize());
			editor.putLong(profileRichCurrentKey, profile.getFileSize());
		}
		if (profile.getDuration() != 0) {
			this.profile.setDuration2(profile.getDuration());
			editor.putLong(profileRichEndKey, profile.getDuration());
		}
		if (profile.getUpdateTime2() != 0) {
			this.profile.setUpdateTime2(profile.getUpdateTime2());
			editor.putLong(profileRichStartKey, profile.getUpdateTime2());
		}

		if (profile.getAge() != 0) {
			this.profile.setAge(profile.getAge());
		}

		if (profile.getVipLevel() != 0) {
			this.profile.setVipLevel(profile.getVipLevel());
		}

		if (profile.getPageCount() != 0) {
			this.profile.setPageCount(profile.getPageCount());
		}

		if (profile.getPageNo() != 0) {
			this.profile.setPageNo(profile.getPageNo());
		}

		if (profile.getPageSize() != 0) {
			this.profile.setPageSize(profile.getPageSize());
		}

		if (!TextUtils.isEmpty(profile.getDescription())) {
			this.profile.setDescription2(profile.getDescription());
		}

		// These two are copied without any test, so whatever the source holds overwrites the
		// current value.
		this.profile.setPhotoCount(profile.getPhotoCount());
		this.profile.setSortOrder2(profile.getSortOrder2());

		// These two feed hasValidProfile. Any value from 0 up is copied, so a 0 makes the profile
		// count as not valid.
		if (profile.getPageNumber() >= 0) {
			this.profile.setPageNumber(profile.getPageNumber());
		}
		if (profile.getSequenceId() >= 0) {
			this.profile.setSequenceId(profile.getSequenceId());

		}
		// Copied without any test, like photoCount.
		this.profile.setMedalInfo(profile.getMedalInfo());
		// One synchronous commit writes every queued key at once.
		editor.commit();

	}

	/**
	 * Login is needed when no token is held and either an open platform is set without a uid, or
	 * no platform is set and account, upValue and phone number are all empty. Example: platform 2
	 * with a null uid and a null token gives true, and any non-null token gives false whatever
	 * else is stored.
	 */
	public boolean isLoginRequired() {
		boolean opFlag = openPlatform != -1 && TextUtils.isEmpty(userId);
		boolean clearFlag = openPlatform == -1 && TextUtils.isEmpty(account)
				&& TextUtils.isEmpty(upValue) && TextUtils.isEmpty(phoneNum);
		return (opFlag || clearFlag) && token == null;
	}

	/**
	 * Unlike isLoginRequired, this ignores the token and also requires the uid to be empty, so a
	 * user with only a phone number is not anonymous.
	 */
	public boolean isAnonymous() {
		return TextUtils.isEmpty(account) && TextUtils.isEmpty(upValue) && TextUtils.isEmpty(userId)
				&& openPlatform == -1 && TextUtils.isEmpty(phoneNum);
	}

	//设置发表话题返回状态
	public void setPublishRefresh(boolean refresh) {
		this.publishRefresh = refresh;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(publishRefreshKey, publishRefresh);
		editor.commit();
	}

	/**
	 * Kept in memory only. logout puts it back to 2, the field's starting value.
	 */
	public void setFirstFillMoneyState(int state) {
		DebugLog.info(TAG, "set first fillmoney===" + state);
		this.firstFillMoneyState = state;
	}

	public int getFirstFillMoneyState() {
		return firstFillMoneyState;
	}

	public void setRoomAnimGift(boolean status) {
		this.roomAnimGift = status;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(roomAnimGiftKey, roomAnimGift);
		editor.commit();
	}

	public void setRoomNewAnimEmo(boolean status) {
		this.roomNewAnimEmo = status;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(roomNewAnimEmoKey, roomNewAnimEmo);
		editor.commit();
	}

	public void setRoomAnimFlow(boolean status) {
		this.roomAnimFlow = status;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(roomAnimFlowKey, roomAnimFlow);
		editor.commit();
	}

	public boolean isRoomAnimGift() {
		return roomAnimGift;
	}

	public boolean isRoomAnimScreenfly() {
		return roomAnimScreenfly;
	}

	public boolean isRoomNewAnimEmo() {
		return roomNewAnimEmo;
	}

	public boolean isRoomAnimFlow() {
		return roomAnimFlow;
	}

	/**
	 * 全局通知开关
	 */
	public boolean isNotifyState() {
		return notifyState;
	}

	/**
	 * 定时推送开关
	 */
	public boolean isNotifyTimeSwitch() {
		return notifyTimeSwitch;
	}

	/**
	 * 保存开关和定时推送设置
	 */
	public void saveNotifySettings(boolean state, boolean vibrate, boolean voice,
								   int end_h, int end_m, int start_h, int start_m,
								   boolean whisperA, boolean whisperF, boolean whisperAll) {
		// The end time comes before the start time in the parameters, and callers must pass them
		// in that order. The time switch itself is not touched here.
		this.notifyState = state;
		this.vibrateState = vibrate;
		this.voiceState = voice;
		this.notifyStartH = start_h;
		this.notifyStartM = start_m;
		this.notifyEndH = end_h;
		this.notifyEndM = end_m;
		this.whisperActor = whisperA;
		this.whisperFollow = whisperF;
		this.whisperAll = whisperAll;
		// All ten values go into one commit.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(voiceStateKey, voiceState);
		editor.putBoolean(vibrateStateKey, vibrateState);
		editor.putBoolean(notifyStateKey, notifyState);
		editor.putInt(notifyStartHKey, notifyStartH);
		editor.putInt(notifyStartMKey, notifyStartM);
		editor.putInt(notifyEndHKey, notifyEndH);
		editor.putInt(notifyEndMKey, notifyEndM);
		editor.putBoolean(whisperActorKey, whisperActor);
		editor.putBoolean(whisperFollowKey, whisperFollow);
		editor.putBoolean(whisperAllKey, whisperAll);
		editor.commit();
	}

	/**
	 * 保存定时推送设置
	 */
	public void saveNotifyTimeSettings(boolean state, int end_h, int end_m, int start_h, int start_m) {
		// Uses the same end-before-start order as saveNotifySettings and changes only the switch
		// and the four time parts.
		this.notifyTimeSwitch = state;
		this.notifyStartH = start_h;
		this.notifyStartM = start_m;
		this.notifyEndH = end_h;
		this.notifyEndM = end_m;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(notifyTimeSwitchKey, notifyTimeSwitch);
		editor.putInt(notifyStartHKey, notifyStartH);
		editor.putInt(notifyStartMKey, notifyStartM);
		editor.putInt(notifyEndHKey, notifyEndH);
		editor.putInt(notifyEndMKey, notifyEndM);
		editor.commit();
	}

	/**
	 * 声音开关
	 */
	public boolean isVoiceState() {
		return voiceState;
	}

	/**
	 * 震动开关
	 */
	public boolean isVibrateState() {
		return vibrateState;
	}

	/**
	 * 仅接收主播私信
	 */
	public boolean isWhisperActor() {
		return whisperActor;
	}

	/**
	 * 仅接收关注者私信
	 */
	public boolean isWhisperFollow() {
		return whisperFollow;
	}

	/**
	 * 接收所有人私信
	 */
	public boolean isWhisperAll() {
		return whisperAll;
	}

	/**
	 * 定时推送开始小时
	 */
	public int getNotifyStartH() {
		return notifyStartH;
	}

	/**
	 * 定时推送开始分钟
	 */
	public int getNotifyStartM() {
		return notifyStartM;
	}

	/**
	 * 定时推送结束小时
	 */
	public int getNotifyEndH() {
		return notifyEndH;
	}

	/**
	 * 定时推送结束分钟
	 */
	public int getNotifyEndM() {
		return notifyEndM;
	}

	/**
	 * 开关和定时推送恢复默认值
	 */
	public void resetNotifySettings() {
		// Restores the same defaults loadPreferences uses when the keys are absent, and writes
		// them in one commit.
		this.whisperActor = true;
		this.whisperFollow = true;
		this.whisperAll = false;
		this.notifyState = true;
		this.voiceState = true;
		this.vibrateState = false;
		this.notifyTimeSwitch = false;
		this.notifyStartH = 23;
		this.notifyStartM = 0;
		this.notifyEndH = 8;
		this.notifyEndM = 0;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(notifyStateKey, whisperActor);
		editor.putBoolean(voiceStateKey, voiceState);
		editor.putBoolean(vibrateStateKey, vibrateState);
		editor.putBoolean(notifyTimeSwitchKey, notifyTimeSwitch);
		editor.putInt(notifyStartHKey, notifyStartH);
		editor.putInt(notifyStartMKey, notifyStartM);
		editor.putInt(notifyEndHKey, notifyEndH);
		editor.putInt(notifyEndMKey, notifyEndM);
		editor.putBoolean(whisperActorKey, whisperActor);
		editor.putBoolean(whisperFollowKey, whisperFollow);
		editor.putBoolean(whisperAllKey, whisperAll);
		editor.commit();
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	/**
	 * Kept in memory only; resetSession also sets it.
	 */
	public void setSessionValid(boolean sessionValid) {
		this.sessionValid = sessionValid;
	}

	public String getWechatUnionId() {
		DebugLog.info(TAG, "getWeChatUnionId = " + wechatUnionId);
		return wechatUnionId;
	}

	public void setWechatUnionId(String wechatUnionId) {
		DebugLog.info(TAG, "setWeChatUnionId = " + wechatUnionId);
		this.wechatUnionId = wechatUnionId;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(wechatUnionidKey, wechatUnionId);
		editor.commit();
	}

	/**
	 * The bound flag and the auth code are memory only, and clearWechatLogin(true) resets them.
	 */
	public boolean isWechatBound() {
		return wechatBound;
	}

	public void setWechatBound(boolean wechatBound) {
		this.wechatBound = wechatBound;
	}

	public void setWechatAuthCode(String code) {
		this.wechatAuthCode = code;
	}

	/**
	 * Putting null for a string key removes it, so later reads get their defaults. With authToo
	 * false, the in-memory auth code and bound flag survive while the stored session is dropped.
	 */
	public void clearWechatLogin(boolean authToo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(wxOpenidKey, null);
		editor.putString(wxTokenKey, null);
		editor.putLong(wxExpresKey, 0);
		editor.putString(wechatUnionidKey, null);
		if (authToo) {
			this.wechatAuthCode = null;
			this.wechatBound = false;
		}
		this.wxOpenId = null;
		this.wxToken = null;
		this.wxExpires = 0;
		this.wechatUnionId = null;
		editor.commit();
	}

	/**
	 * The expiry becomes an absolute time in seconds: the current milliseconds divided by 1000,
	 * plus expireIn. Example: now 5000 s and expireIn 7200 give 12200.
	 */
	public void saveWechatLogin(String openId, String token, String unionId, long expireIn) {
		this.wxToken = token;
		this.wxOpenId = openId;
		this.wechatUnionId = unionId;
		// expiry is stored in seconds since 1970
		this.wxExpires = System.currentTimeMillis() / 1000 + expireIn;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(wxOpenidKey, this.wxOpenId);
		editor.putString(wxTokenKey, this.wxToken);
		editor.putLong(wxExpresKey, this.wxExpires);
		editor.putString(wechatUnionidKey, this.wechatUnionId);
		editor.commit();
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	public void setQqAuthCode(String code) {
		this.qqAuthCode = code;
	}

	public void setQqLoggedIn(boolean loggedIn) {
		this.qqLoggedIn = loggedIn;
	}

	public boolean isQqLoggedIn() {
		return qqLoggedIn;
	}

	/**
	 * Same pattern as clearWechatLogin, without a union id.
	 */
	public void clearQqLogin(boolean authToo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(qqOpenidKey, null);
		editor.putString(qqTokenKey, null);
		editor.putLong(qqExpresKey, 0);
		if (authToo) {
			this.qqAuthCode = null;
			this.qqLoggedIn = false;
		}
		this.qqOpenId = null;
		this.qqToken = null;
		this.qqExpires = 0;
		editor.commit();
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	/**
	 * Computes the same absolute expiry in seconds as saveWechatLogin.
	 */
	public void saveQqLogin(String openId, String token, int expireIn) {
		this.qqToken = token;
		this.qqOpenId = openId;
		// expiry is stored in seconds since 1970
		this.qqExpires = System.currentTimeMillis() / 1000 + expireIn;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(qqOpenidKey, this.qqOpenId);
		editor.putString(qqTokenKey, this.qqToken);
		editor.putLong(qqExpresKey, this.qqExpires);
		editor.commit();
	}

	public String getQqToken() {
		return qqToken;
	}

	public void setWeiboLoggedIn(boolean loggedIn) {
		this.weiboLoggedIn = loggedIn;
	}

	public boolean isWeiboLoggedIn() {
		return this.weiboLoggedIn;
	}

	public void setWeiboAuthCode(String code) {
		this.weiboAuthCode = code;
	}

	public void clearWeiboLogin(boolean authToo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(weiboUidKey, null);
		editor.putString(weiboTokenKey, null);
		editor.putLong(weiboExpresKey, 0);
		if (authToo) {
			this.weiboAuthCode = null;
			this.weiboLoggedIn = false;
		}
		this.weiboToken = null;
		this.weiboUid = null;
		this.weiboExpires = 0;
		editor.commit();
	}

	/**
	 * expireIn is stored as given, with no current time added. isWeiboSessionValid compares it
	 * directly with the current seconds, so the caller must pass an absolute expiry in seconds.
	 */
	public void saveWeiboLogin(String uid, String token, int expireIn) {
		this.weiboUid = uid;
		this.weiboToken = token;
		this.weiboExpires = expireIn;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(weiboUidKey, this.weiboUid);
		editor.putString(weiboTokenKey, this.weiboToken);
		editor.putLong(weiboExpresKey, this.weiboExpires);
		editor.commit();

		DebugLog.debug(TAG, "======weibotest saveWeiboInfo expires_in = " + expireIn + ", uid = " + uid);
	}

	public String getWeiboToken() {
		return weiboToken;
	}

	public String getWeiboUid() {
		return weiboUid;
	}

	/**
	 * Valid only with a non-empty token and an expiry later than now in seconds. Example: expiry
	 * 12200 gives true at now 12199 and false at now 12200.
	 */
	public boolean isWeiboSessionValid() {
		boolean result = false;
		if (this.weiboToken != null) {
			DebugLog.debug(TAG, "======weibotest isWeiboSessionValid miWeiboExpires = " + this.weiboExpires);
			if (!TextUtils.isEmpty(this.weiboToken) && this.weiboExpires - System.currentTimeMillis() / 1000 > 0)
				result = true;
		}

		return result;
	}

	public boolean isStealth() {
		return stealth;
	}

	/**
	 * The stealth flag persists, but the original id set through setStealthOriginalId is held only
	 * in the profile in memory.
	 */
	public void setStealth(boolean stealth) {
		this.stealth = stealth;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(stealthKey, this.stealth);
		editor.commit();
	}

	public void setStealthName(String stealthName) {
		this.stealthName = stealthName;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(stealthNameKey, this.stealthName);
		editor.commit();
	}

	public boolean isStealthFirst() {
		return this.stealthFirst;
	}

	public void setStealthFirst(boolean first) {
		this.stealthFirst = first;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(stealthFirstKey, this.stealthFirst);
		editor.commit();
	}

	public boolean isShortcutCreated() {
		return this.shortcutCreated;
	}

	public void setShortcutCreated(boolean created) {
		this.shortcutCreated = created;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(shortcutCreatedKey, this.shortcutCreated);
		editor.commit();
	}

	public boolean isFirstLaunch() {
		return this.firstLaunch;
	}

	public void setFirstLaunch(boolean first) {
		this.firstLaunch = first;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(firstLaunchKey, this.firstLaunch);
		editor.commit();
	}

	/**
	 * apply writes in the background, unlike the commit most setters use. The field is updated
	 * first, so in-memory readers see the new value at once.
	 */
	public void setUni3GNetFlowExceedDlgShow(boolean show) {
		this.uni3GNetFlowExceedDlgShow = show;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(uni3GNetFlowExceedDlgShowKey, this.uni3GNetFlowExceedDlgShow);
		editor.apply();
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(hasNewKey, this.hasNew);
		editor.commit();
	}

	public boolean hasNew() {
		return this.hasNew;
	}

	public boolean isSendPhoneInfo() {
		return sendPhoneInfo;
	}

	public void setSendPhoneInfo(boolean sendPhoneInfo) {
		this.sendPhoneInfo = sendPhoneInfo;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(sendPhoneInfoKey, this.sendPhoneInfo);
		editor.commit();
	}

	public void setAppInitialized(boolean init) {
		this.appInitialized = init;
	}

	public boolean isAppInitialized() {
		return this.appInitialized;
	}

	/**
	 * Keeps a comma-separated list of up to 20 room ids, newest first. A room already present
	 * moves to the front; a new room goes to the front, and when 20 are held the last one drops
	 * out. Example: 5,7,9 plus 9 gives 9,5,7, and 5,7,9 plus 4 gives 4,5,7,9. The own room and ids
	 * of 0 or less are ignored, and the method shares this object's monitor with getRoomHistory
	 * and clearRoomHistory.
	 */
	public synchronized void addRoomHistory(long roomId, int roomSource) {
		if (roomId == getInstance().getSelfUserId()) {
			return;// own room is not recorded
		}
		ArrayList<String> mRoomSource = new ArrayList<String>();
		if (roomId <= 0) {
			return;
		}
		// An empty history takes the else branch below and becomes just this room id.
		if (!TextUtils.isEmpty(userRoomHistory)) {
			if (userRoomHistory.contains(",")) {
				String[] mRoom = userRoomHistory.split(",");
				for (int i = 0; i < mRoom.length; i++) {
					mRoomSource.add(mRoom[i]);
				}
			} else {
				mRoomSource.add(userRoomHistory);
			}
			// The list is empty here only when the stored text is made of commas alone, since a
			// single comma splits into no pieces. In that case nothing is saved.
			if (mRoomSource.size() == 0) {
				return;
			}
			for (int index = 0; index < mRoomSource.size(); index++) {
				String temp;
				long rId;
				// A piece that is not a number is treated as id 0. No accepted room id equals 0,
				// because ids of 0 or less return early.
				try {
					rId = Long.valueOf(mRoomSource.get(index));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					rId = 0;
				}
				// For a full list the match search runs to index 19, and the last entry is
				// replaced with the new id only if no match was found by then.
				if (mRoomSource.size() == 20) {
					if (roomId == rId) {
						if (index != 0) {
							// Adjacent swaps move the entry at index down to 0 and shift the ones
							// before it back by one place; entries after it stay put.
							for (int m = index; m > 0; m--) {
								temp = mRoomSource.get(m);
								mRoomSource.set(m, mRoomSource.get(m - 1));
								mRoomSource.set(m - 1, temp);
							}
							setAppInitialized(true);
						}
						break;
					} else {
						if (index == 19) {
							// Overwriting index 19 drops the oldest id, then the loop below
							// rotates the new id to the front.
							mRoomSource.set(index, Long.toString(roomId));
							for (int m = mRoomSource.size() - 1; m > 0; m--) {
								temp = mRoomSource.get(m);
								mRoomSource.set(m, mRoomSource.get(m - 1));
								mRoomSource.set(m - 1, temp);
							}
							setAppInitialized(true);
							break;
						}
					}
				} else if (mRoomSource.size() < 20) {
					// For a shorter list the moves are the same, but a new id is appended instead
					// of overwriting, so the list grows by one.
					if (roomId == rId) {
						if (index != 0) {
							for (int m = index; m > 0; m--) {
								temp = mRoomSource.get(m);
								mRoomSource.set(m, mRoomSource.get(m - 1));
								mRoomSource.set(m - 1, temp);
							}
							setAppInitialized(true);
						}
						break;
					} else {
						if (index == mRoomSource.size() - 1) {
							mRoomSource.add(Long.toString(roomId));
							for (int m = mRoomSource.size() - 1; m > 0; m--) {
								temp = mRoomSource.get(m);
								mRoomSource.set(m, mRoomSource.get(m - 1));
								mRoomSource.set(m - 1, temp);
							}
							setAppInitialized(true);
							break;
						}
					}
				} else {
					mRoomSource = (ArrayList<String>) mRoomSource.subList(0, 20);
					setAppInitialized(true);
				}
			}
		} else {
			mRoomSource.add(Long.toString(roomId));
			setAppInitialized(true);
		}
		// Rejoins the list with commas and no trailing comma, then commits it, so the next call
		// reads the updated order.
		if (mRoomSource.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int index = 0; index < mRoomSource.size(); index++) {
				if (index < mRoomSource.size() - 1) {
					sb.append(mRoomSource.get(index) + ",");
				} else {
					sb.append(mRoomSource.get(index));
				}
			}
			userRoomHistory = sb.toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(userRoomHistoryKey, userRoomHistory);
			editor.commit();
		}
	}

	public synchronized String getRoomHistory() {
		return userRoomHistory;
	}

	/**
	 * Putting null removes the key, so loadPreferences later reads null and the next
	 * addRoomHistory starts a new list.
	 */
	public synchronized void clearRoomHistory() {
		userRoomHistory = null;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(userRoomHistoryKey, userRoomHistory);
		editor.commit();
	}

	public void setNewVersionName(String version) {
		this.newVersionName = version;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(newVersionNameKey, this.newVersionName);
		editor.commit();
	}

	public String getNewVersionName() {
		return this.newVersionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	// get apk package source
	public String getAppChannel() {
		// The channel is parsed from the installed package on first use and cached in memory. An
		// empty result leaves the field empty, so the next call parses again.
		if (TextUtils.isEmpty(appChannel))
			appChannel = CommonUtil.parseApkSource(context);
		return appChannel;
	}

	/**
	 * An empty value falls back to the fixed channel 108, and the final value is always passed to
	 * RuleEngine.
	 */
	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
		if (TextUtils.isEmpty(this.appChannel))
			this.appChannel = "108";
		RuleEngine.setChannel(this.appChannel);
	}


	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(versionCodeKey, this.versionCode);
		editor.commit();
	}

	public int getOpenPlatform() {
		return openPlatform;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The password is kept in memory only. The stored pwd key is removed rather than written, so
	 * the value does not survive a restart even though loadPreferences reads that key.
	 */
	public void setPassword(String password) {
		this.password = password;
		prefs.edit().remove("pwd").commit();
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(loginTypeKey, this.loginType);
		editor.commit();
	}

	public String getUpValue() {
		return upValue;
	}

	public void setUpValue(String upValue) {
		this.upValue = upValue;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(upKey, this.upValue);
		editor.commit();
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(accountKey, this.account);
		editor.commit();
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(accountNameKey, this.accountName);
		editor.commit();
	}

	/**
	 * The signed-in user's id (the same as getSelfUserId); the open platform uid stays in userId.
	 */
	public long getUserId() {
		return getSelfUserId();
	}

	/** The open platform uid saved by setUidAndPlatform; null when none. */
	public String getUid() {
		return userId;
	}

	/**
	 * Both values are committed together. isLoginRequired and isAnonymous read them to tell an
	 * open platform login from an account login.
	 */
	public void setUidAndPlatform(String userId,
								  int openPlatform) {
		DebugLog.verbose(TAG, "setUid->" + userId + " , openPlatform=" + openPlatform);
		this.userId = userId;
		this.openPlatform = openPlatform;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(openPlatformKey, this.openPlatform);
		editor.putString(uidKey, this.userId);
		editor.commit();
	}

	/**
	 * Both login flags live in memory only, and logout sets them to false.
	 */
	public void setLoginFlagA(boolean flag) {
		this.loginFlagA = flag;
	}

	public boolean isLoginFlagA() {
		return this.loginFlagA;
	}

	public void setLoginFlagB(boolean flag) {
		this.loginFlagB = flag;
	}

	public boolean isLoginFlagB() {
		return this.loginFlagB;
	}

	public void setNeedSetPassword(boolean needSet) {
		this.needSetPassword = needSet;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(needSetPassWordKey, needSetPassword);
		editor.commit();
	}

	public boolean isFollowing() {
		return profile != null ? profile.isFollowing() : false;
	}

	public int getActorTag() {

		return profile != null ? profile.getFollowState() : -1;
	}

	/**
	 * Memory only; setProfileH also writes the actorTag key.
	 */
	public void setActorTag(int h) {
		if (profile != null) {
			profile.setFollowState(h);
		}
	}

	/*
	 * get profile id
	 */
	public long getSelfUserId() {
		// The id lives in the profile's birthday field. The -1 fallback is not reached, since this
		// class never leaves profile null.
		return profile != null ? profile.getBirthday() : -1;
	}

	/**
	 * The stealth original id, held only in memory.
	 */
	public long getStealthOriginalId() {
		return profile != null ? profile.getOriginalId() : -1;
	}

	public void setStealthOriginalId(long id) {
		if (profile != null) {
			profile.setOriginalId(id);
		}
	}

	/**
	 * The token is memory only. A non-null token alone makes isLoginRequired false, and logout and
	 * clearLoginState set it back to null.
	 */
	public void setToken(String token) {
		this.token = token;
		DebugLog.debug(TAG, "======>0721 setToken");
	}

	public String getToken() {
		return token;
	}

	// get profile city
	public int getCityId() {
		// The city id is kept in the profile's level field.
		return profile.getLevel();
	}

	public void setCityId(int id) {
		profile.setLevel(id);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(cityIdKey, id);
		editor.commit();
	}

	// get profile ip city
	public int getIpCityId() {
		// The IP city id is kept in the profile's fansCount field.
		return profile.getFansCount();
	}

	public void setIpCityId(int id) {
		profile.setFansCount(id);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(ipCityIdKey, id);
		editor.commit();
	}

	public String getDeviceUuid() {
		return deviceUuid;
	}

	public void setDeviceUuid(String uuid) {
		this.deviceUuid = uuid;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(deviceUuidKey, deviceUuid);
		editor.commit();
	}

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * A null list sets the count to 0 and leaves hasSpecialCard as it was. Otherwise
	 * hasSpecialCard becomes true when any card has id 10000014, whatever its status, and the
	 * count is the sum of type over cards whose status is 0 or 1. Example: cards (id 5, status 1,
	 * type 2) and (id 10000014, status 3, type 1) give hasSpecialCard true and count 2.
	 */
	public void updateSpecialCards(List<ChannelItem> items) {
		if (items == null) {
			specialCardCount = 0;
			return;
		}

		hasSpecialCard = false;
		specialCardCount = -1;
		int c = -1;
		for (int i = 0; i < items.size(); i++) {
			ChannelItem card = items.get(i);
			if (card.id == 10000014)
				hasSpecialCard = true;
			if (card.status != 0 && card.status != 1)
				continue;
			// The count starts at -1 and becomes 0 only at the first qualifying card. A list
			// without one ends at -1, while qualifying cards whose types sum to 0 end at 0.
			if (specialCardCount == -1)
				specialCardCount = 0;
			if (card.id == 10000007) {
				c = 1;
			}
			specialCardCount += card.type;
		}
		if (specialCardCount == 0 && c > 0) {
			specialCardCount = 0;
		}
	}

	/**
	 * Sets both the session flag and the logout flag to the argument. It also drops the two cached
	 * item lists, clearing them first so anyone still holding them sees them empty.
	 */
	public void resetSession(boolean sessionValid) {
		this.sessionValid = sessionValid;
		this.logoutFlag = sessionValid;
		if (cachedItemsFirst != null) {
			cachedItemsFirst.clear();
			cachedItemsFirst = null;
		}
		if (cachedItemsSecond != null) {
			cachedItemsSecond.clear();
			cachedItemsSecond = null;
		}
	}

	/**
	 * Uses instance directly, so it must run after init. It clears memory only (token, cursor and
	 * cached lists) and leaves the file untouched. Resetting initialized makes the next init build
	 * a new instance that reloads every stored value.
	 */
	public static void clearLoginState() {
		instance.setToken(null);
		instance.setProfileId(0);
		instance.resetSession(true);
		initialized = false;
	}

	/**
	 * First clears stored login and profile data in one commit. Then it clears the three
	 * third-party logins, each committing on its own, and finally the in-memory fields, the gift
	 * data and the posted notifications.
	 */
	public void logout() {
		DebugLog.info(TAG, "logout and clear all info...");

		SharedPreferences.Editor editor = prefs.edit();
		//account login
		editor.putBoolean(needSetPassWordKey, false);
		editor.putString(accountKey, null);
		editor.putString(accountNameKey, null);
		editor.putString(pwdKey, null);
		editor.putString(upKey, null);
		//third party login
		editor.putString(uidKey, null);
		// -1 is the value isLoginRequired and isAnonymous treat as no open platform.
		editor.putInt(openPlatformKey, -1);//openplatform=-1
		//phoneNum
		editor.putBoolean(sendPhoneInfoKey, false);
		editor.putBoolean(stealthKey, false);
		editor.putLong(stealthOriginalIdKey, 0);
		editor.putString(stealthNameKey, null);

		editor.putString(cityIdKey, null);

		// loginType is set to 1 here, while a fresh install reads 0.
		editor.putInt(loginTypeKey, 1);
		editor.putString(phoneNumKey, null);
		//user info
		editor.putString(avatarUrlKey, null);
		editor.putString(accountKey, null);
		editor.putString(accountNameKey, null);
		editor.putString(pwdKey, null);
		editor.putString(upKey, null);
		editor.putString(uidKey, null);
		editor.putInt(openPlatformKey, -1);//openplatform=-1
		editor.putBoolean(sendPhoneInfoKey, false);

		editor.putInt(loginTypeKey, 1);
		editor.putString(avatarUrlKey, null);
		editor.putString(avatarUrl1280Key, null);
		editor.putString(avatarUrlOriginalKey, null);
		editor.putString(nickNameKey, null);

		editor.putString(cityIdKey, null);
		// NewUserId becomes 0 rather than being removed, so the next load takes the long path and
		// reads 0 instead of falling back to UserId.
		editor.putLong(newUserIdKey, 0);
		editor.putInt(userLuckyIdTypeKey, 0);
		editor.putString(userLuckyIdKey, null);
		editor.putInt(sexKey, 1);//sex: 1
		editor.putInt(actorTagKey, 0);
		editor.putLong(profileActorCurrentKey, 0);
		editor.putLong(profileActorEndKey, 0);
		editor.putLong(profileActorStartKey, 0);

		editor.putLong(profileRichCurrentKey, 0);
		editor.putLong(profileRichEndKey, 0);
		editor.putLong(profileRichStartKey, 0);

		editor.putInt(newMessageCountKey, 0);
		editor.putString(roomThemeKey, null);
		editor.putBoolean(isLiveFinishFromNtfKey, false);

		editor.putString(phoneNumKey, null);
		editor.putBoolean(needSetPassWordKey, false);

		editor.putBoolean(stealthKey, false);
		editor.putLong(stealthOriginalIdKey, 0);
		editor.putString(stealthNameKey, null);

		editor.commit();

		this.loginFlagB = false;
		this.loginFlagA = false;
		this.needSetPassword = false;

		// clear third-party login info
		clearWeiboLogin(true);
		clearWechatLogin(true);
		clearQqLogin(true);

		// After the commit the account key is absent, so this logs the fallback text defv.
		DebugLog.verbose(TAG, "ACCOUNT_KEY " + prefs.getString(accountKey, "defv"));

		// The old profile is reset before being replaced, so code still holding it from getProfile
		// or getWallet sees it in its reset state.
		if (this.profile != null)
			this.profile.reset();

		this.profile = new PhotoAlbum();
		this.token = null;
		this.account = null;
		this.password = null;
		this.upValue = null;
		this.userId = null;
		this.openPlatform = -1;
		this.sendPhoneInfo = false;
		this.phoneNum = null;
		//reset login flags
		this.loginFlagB = false;
		this.loginFlagA = false;
		this.stealth = false;
		this.stealthName = null;
		//重新设置签到天数
		this.signInCount = 0;
		// Passing true leaves the session flag set for the next login and also drops the cached
		// lists.
		resetSession(true);
		this.firstFillMoneyState = 2;

		itemList = new ArrayList<KeyValuePair>();
		// Only the in-memory read times are reset. The per-user JSON stays in the file and is
		// loaded again when that user's id is set.
		if (messageReadTracker != null)
			messageReadTracker.reset();
		// The coupon count is zeroed in memory only; the stored coupon_count_key keeps its value
		// until setCouponCount runs.
		couponCount = 0;

		// Gift data held by GiftManager is cleared along with the account.
		GiftManager.getInstance().clearAll();

		//clear system notifications
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted.
		nm.cancelAll();
	}

	/*
	 * 搜索历史相关
	 */
	private void saveSearchHistorySize(int historysize) {
		// History is stored as search_history_size plus one key per entry, from search_0 for the
		// newest up to search_(size-1).
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("search_history_size", historysize);
		editor.commit();

	}

	private int getSearchHistorySize() {
		return prefs.getInt("search_history_size", 0);
	}

	/**
	 * Writes the entries only, so callers must write the size themselves. Keys past the end of the
	 * list keep their old values.
	 */
	private void saveSearchHistory(List<String> historys) {
		if (historys != null) {
			SharedPreferences.Editor editor = prefs.edit();
			for (int i = 0; i < historys.size(); i++) {
				editor.putString("search_" + i, historys.get(i));
			}
			editor.commit();
		}
	}

	/*
	 * 获取搜索历史列表
	 */
	public List<String> getSearchHistory() {

		// A missing entry key reads as an empty string instead of being skipped, so the list
		// length always equals the stored size.
		int count = getSearchHistorySize();
		List<String> historys = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			historys.add(prefs.getString("search_" + i, ""));
		}
		return historys;

	}

	/*
	 * 添加搜索历史
	 */
	public void addSearchHistory(String input) {
		// A repeated term moves to the front without changing the size. A new term goes in front:
		// at 10 entries the last is dropped so the size stays 10, and below that the size grows by
		// one. Example: a,b,c plus b gives b,a,c, and a,b,c plus d gives d,a,b,c with size 4.
		List<String> historys = getSearchHistory();
		int historysize;
		if (historys != null && historys.contains(input)) {
			historys.remove(input);
			historys.add(0, input);
			saveSearchHistory(historys);
		} else {
			historysize = historys.size();
			// Only a size of exactly 10 triggers the drop, so this method cannot take the size
			// beyond 10.
			if (historysize == 10) {
				historysize -= 1;
				historys.remove(historysize);
				historys.add(0, input);
				saveSearchHistory(historys);
			} else {
				historys.add(0, input);
				saveSearchHistory(historys);
				saveSearchHistorySize(historysize + 1);
			}
		}
	}

	/**
	 * Removes the entry keys in one commit, then writes size 0 in a second one.
	 */
	public void clearSearchHistory() {
		SharedPreferences.Editor editor = prefs.edit();
		int historysize = getSearchHistorySize();
		for (int i = 0; i < historysize; i++) {
			editor.remove("search_" + i);
		}
		editor.commit();
		saveSearchHistorySize(0);
	}

	/**
	 * An out-of-range index is ignored. After a removal the last old key keeps its value, but the
	 * smaller size stops it being read. Example: a,b,c minus index 0 writes b and c to slots 0 and
	 * 1 and size 2, while slot 2 still holds c.
	 */
	public void removeSearchHistory(int index) {
		List<String> historys = getSearchHistory();
		if (index >= 0 && index < historys.size()) {
			historys.remove(index);
			saveSearchHistory(historys);
			saveSearchHistorySize(historys.size());
		}
	}

	public void setLastOrientation(int mLastOrientation) {
		if (lastOrientation != -2) {
			lastOrientation = mLastOrientation;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(lastOrientationKey, lastOrientation);
			editor.commit();
		}
	}

	//支付方式记忆
	public void setPayModeRemember(int payMode) {
		this.payModeRemember = payMode;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("pay_mode_remember", this.payModeRemember);
		editor.commit();
	}

	public int getPayModeRemember() {
		return payModeRemember;
	}

	public void setDynamicImgFirst(boolean dynamicImgFirst) {
		this.dynamicImgFirst = dynamicImgFirst;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(dynamicImgFirstKey, this.dynamicImgFirst);
		editor.commit();
	}

	public boolean isDynamicImgFirst() {
		return dynamicImgFirst;
	}

	/**
	 * The lock keeps the two counts consistent with each other while they are summed.
	 */
	public int getTotalMessageCount() {
		synchronized (lock) {
			return systemMessageCount + imMessageCount;
		}
	}

	/**
	 * Event 2017 is dispatched on every call, before any check, with the raw count plus the IM
	 * count. Only a changed value is clamped at 0, committed, raises the show flag and dispatches
	 * event 2007 with the new total. Example: IM 3 and count 5 dispatch 8 under 2017, and if 5 was
	 * already held nothing else happens.
	 */
	public void setMessageCount(int count) {
		synchronized (lock) {
			MessageCenter.getInstance().dispatch(new AppMessage(
					2017, 0, count + imMessageCount, "news", null, null));
			if (count != systemMessageCount) {
				// A negative count is stored as 0, although the 2017 event above carried the raw
				// value.
				systemMessageCount = Math.max(0, count);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(newMessageCountKey, systemMessageCount);
				editor.commit();
				setMessageShowFlag(true);
				DebugLog.info(TAG, "hahahaha, setMessageCount http " + systemMessageCount + ",im " + imMessageCount);
				MessageCenter.getInstance().dispatch(new AppMessage(2007, 0,
						systemMessageCount + imMessageCount, null, null, null));
			}
		}
	}

	public void setMessageShowFlag(Boolean shouldShow) {
		this.newMessageShowFlag = shouldShow;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(newMessageShowFlagKey, newMessageShowFlag);
		editor.commit();
	}


	public int getSystemMessageCount() {
		synchronized (lock) {
			return systemMessageCount;
		}
	}

	public int getImMessageCount() {
		synchronized (lock) {
			return imMessageCount;
		}
	}

	/**
	 * Follows the same steps as setMessageCount, for the IM count. With isTotal false only memory
	 * changes: nothing is committed, the show flag is not raised and no 2007 event is sent.
	 */
	public void setImMessageCount(int count, boolean isTotal) {
		synchronized (lock) {
			MessageCenter.getInstance().dispatch(new AppMessage(
					2017, 0, count + systemMessageCount, "news", null, null));
			if (count != imMessageCount) {
				imMessageCount = Math.max(0, count);
				if (isTotal) {
					SharedPreferences.Editor editor = prefs.edit();
					// The stored IM count is per account, under a key ending in the user id, and
					// clearImMessageCount removes it for a given id.
					editor.putInt(imNewMessageCountKey + getSelfUserId(), imMessageCount);
					editor.commit();
					setMessageShowFlag(true);
					DebugLog.info(TAG, "hahahaha, setMessageCount http " + systemMessageCount + ",im " + imMessageCount);
					MessageCenter.getInstance().dispatch(new AppMessage(2007, 0,
							systemMessageCount + imMessageCount, null, null, null));
				}
			}
		}
	}


	/**
	 * Removes the stored count for that id only; the in-memory IM count is not changed.
	 */
	public void clearImMessageCount(long uid) {
		synchronized (lock) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(imNewMessageCountKey + uid);
			editor.commit();
		}
	}

	public String getRoomTheme() {
		return roomTheme;
	}

	/**
	 * Skipped unless a user id above 0 is held, so no read times are stored for a profile without
	 * an id. After the single type changes, the whole tracker is serialized and written under the
	 * per-user key.
	 */
	public void setMessageLastRead(long time, int type) {
		if (getSelfUserId() > 0 && messageReadTracker != null) {
			messageReadTracker.setTimeByType(time, type);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(messageLastReadTimeKey + getSelfUserId(), messageReadTracker.toJson());
			editor.commit();
		}
	}

	/**
	 * Sets the time for every type, then writes the tracker the same way.
	 */
	public void setMessageLastReadTime(long time) {
		if (getSelfUserId() > 0 && messageReadTracker != null) {
			messageReadTracker.setAllTimes(time);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(messageLastReadTimeKey + getSelfUserId(), messageReadTracker.toJson());
			editor.commit();
		}
	}

	public long getMessageLastRead(int type) {
		return messageReadTracker != null ? messageReadTracker.getTimeByType(type) : 0;
	}


	/**
	 * 推荐列表
	 */
	private List<UserCard> recommendList = new ArrayList<UserCard>();

	/**
	 * 推荐列表的额外信息
	 */
	private String extraText1 = "";
	/**
	 * These extra texts and the extra counts below are held in memory only and are not stored in
	 * the file.
	 */
	private String extraText2 = "";
	private String extraText3 = "";
	private String extraText4 = "";

	/**
	 * A null list is ignored, so getRecommendList never returns null. The caller's list object
	 * itself is kept, so later changes to it show through.
	 */
	public void setRecommendList(List<UserCard> recommendList) {
		if (recommendList != null)
			this.recommendList = recommendList;
	}

	public List<UserCard> getRecommendList() {
		return recommendList;
	}

	public String getExtraText1() {
		return extraText1;
	}

	public void setExtraText1(String extraText1) {
		this.extraText1 = extraText1;
	}

	public String getExtraText2() {
		return extraText2;
	}

	public void setExtraText2(String extraText2) {
		this.extraText2 = extraText2;
	}

	public String getExtraText3() {
		return extraText3;
	}

	public void setExtraText3(String extraText3) {
		this.extraText3 = extraText3;
	}

	public String getExtraText4() {
		return extraText4;
	}

	public void setExtraText4(String extraText4) {
		this.extraText4 = extraText4;
	}

	public String getExtraText5() {
		return extraText5;
	}

	public void setExtraText5(String extraText5) {
		this.extraText5 = extraText5;
	}

	public int getExtraCount1() {
		return extraCount1;
	}

	public void setExtraCount1(int extraCount1) {
		this.extraCount1 = extraCount1;
	}

	public int getExtraCount2() {
		return extraCount2;
	}

	public void setExtraCount2(int extraCount2) {
		this.extraCount2 = extraCount2;
	}

	public int getPlayMode() {
		return playMode;
	}

	public boolean isHasShowFourYear() {
		return hasShowFourYear;
	}

	public void setHasShowFourYear(boolean hasShowFourYear) {
		this.hasShowFourYear = hasShowFourYear;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(hasShowFourYearKey, this.hasShowFourYear);
		editor.commit();
	}

	public boolean hasShowNameCardTopGuide() {
		return hasShowNameCardTopGuide;
	}

	public void setHasShowNameCardTopGuide(boolean hasShowNameCardTopGuide) {
		this.hasShowNameCardTopGuide = hasShowNameCardTopGuide;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(hasShowNameCardTopGuideKey, this.hasShowNameCardTopGuide);
		editor.commit();
	}

	public int getFourYearVersion() {
		return fourYearVersion;
	}

	public void setFourYearVersion(int fourYearVersion) {
		this.fourYearVersion = fourYearVersion;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(fourYearVersionKey, this.fourYearVersion);
		editor.apply();
	}

	public boolean isKeyRoomPkPayRemind() {
		return keyRoomPkPayRemind;
	}

	public void setKeyRoomPkPayRemind(boolean keyRoomPkPayRemind) {
		this.keyRoomPkPayRemind = keyRoomPkPayRemind;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keyRoomPkPayRemindKey, this.keyRoomPkPayRemind);
		editor.apply();
	}

	public void setImSettingType(int imSettingType) {
		this.imSettingType = imSettingType;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("im_setting_type", this.imSettingType);
		editor.apply();
	}

	public int getImSettingType() {
		return imSettingType;
	}

	public void setImSettingLimitActorLevel(int imSettingLimitActorLevel) {
		this.imSettingLimitActorLevel = imSettingLimitActorLevel;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("im_setting_limit_actor_level", this.imSettingLimitActorLevel);
		editor.apply();
	}

	public int getImSettingLimitActorLevel() {
		return imSettingLimitActorLevel;
	}

	public void setImSettingLimitRichLevel(int imSettingLimitRichLevel) {
		this.imSettingLimitRichLevel = imSettingLimitRichLevel;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("im_setting_limit_rich_level", this.imSettingLimitRichLevel);
		editor.apply();
	}

	public int getImSettingLimitRichLevel() {
		return imSettingLimitRichLevel;
	}

	public boolean isVrGiftGuideFinish() {
		return vrGiftGuideFinish;
	}

	public void setVrGiftGuideFinish(boolean vrGiftGuideFinish) {
		this.vrGiftGuideFinish = vrGiftGuideFinish;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(vrGiftGuideFinishKey, this.vrGiftGuideFinish);
		editor.commit();
	}

	public boolean hasForbiddenMicPermission() {
		return hasForbiddenMicPermission;
	}

	public void setForbiddenMicPermission(boolean hasForbiddenMicPermission) {
		this.hasForbiddenMicPermission = hasForbiddenMicPermission;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(hasForbiddenMicPermissionKey, this.hasForbiddenMicPermission);
		editor.commit();
	}

	public boolean hasShowDanmaTip() {
		return hasShowDanmaTip;
	}

	public void setShowDanmaTip(boolean hasShowdanmatip) {
		this.hasShowDanmaTip = hasShowdanmatip;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("hasShowDanmaTip", this.hasShowDanmaTip);
		editor.commit();
	}

	public boolean isVrMicOn() {
		return vrMicOn;
	}

	public void setVrMicOn(boolean vrMicOn) {
		this.vrMicOn = vrMicOn;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(vrMicOnKey, this.vrMicOn);
		editor.commit();
	}

	public boolean isShowVrCountDown() {
		return showVrCountDown;
	}

	public void setShowVrCountDown(boolean showVrCountDown) {
		this.showVrCountDown = showVrCountDown;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(showVrCountDownKey, this.showVrCountDown);
		editor.commit();
	}

	public int getExitTalkModeTimes() {
		return exitTalkModeTimes;
	}

	public void setExitTalkModeTimes(int exitTalkModeTimes) {
		this.exitTalkModeTimes = exitTalkModeTimes;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(exitTalkModeTimesKey, this.exitTalkModeTimes);
		editor.commit();
	}

	public boolean isVrTalkGuide() {
		return vrTalkGuide;
	}

	public void setVrTalkGuide(boolean vrTalkGuide) {
		this.vrTalkGuide = vrTalkGuide;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(vrTalkGuideKey, this.vrTalkGuide);
		editor.commit();
	}

	public boolean isVrSerialGiftGuide() {
		return vrSerialGiftGuide;
	}

	public void setVrSerialGiftGuide(boolean vrSerialGiftGuide) {
		this.vrSerialGiftGuide = vrSerialGiftGuide;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(vrSerialGiftGuideKey, this.vrSerialGiftGuide);
		editor.commit();
	}

	public boolean isVrHookGuide() {
		return vrHookGuide;
	}

	public void setVrHookGuide(boolean vrHookGuide) {
		this.vrHookGuide = vrHookGuide;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(vrHookGuideKey, this.vrHookGuide);
		editor.commit();
	}

	private boolean hasSpecialCard = false;

	public boolean hasSpecialCard() {
		return hasSpecialCard;
	}

	/**
	 * Returns the internal list, so a caller that changes it changes the held tasks.
	 */
	public List<TagInfo> getDownloadTasks() {
		return pendingDownloads;
	}

	/**
	 * Copies the given tasks into the internal list, so references obtained earlier from
	 * getDownloadTasks stay valid and see the new contents.
	 */
	public void setDownloadTasks(List<TagInfo> tasks) {
		pendingDownloads.clear();
		pendingDownloads.addAll(tasks);
	}

	public void clearDownloadTasks() {
		pendingDownloads.clear();
	}

	public void setFirstRechargePackageId(int firstRechargePackageId) {
		this.firstRechargePackageId = firstRechargePackageId;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(firstRechargePackageIdKey, this.firstRechargePackageId);
		editor.commit();
	}

	public int getFirstRechargePackageId() {
		return firstRechargePackageId;
	}

	public void setFirstRechargeStatus(int firstRechargeStatus) {
		this.firstRechargeStatus = firstRechargeStatus;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(firstRechargeStatusKey, this.firstRechargeStatus);
		editor.commit();
	}

	public int getFirstRechargeStatus() {
		return firstRechargeStatus;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(couponCountKey, this.couponCount);
		editor.commit();
	}

	public boolean isShowMobileCardPayTip() {
		return showMobileCardPayTip;
	}

	public void setShowMobileCardPayTip(boolean showMobileCardPayTip) {
		this.showMobileCardPayTip = showMobileCardPayTip;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_mobile_card_pay_tip", this.showMobileCardPayTip);
		editor.commit();
	}

	/**
	 * Serialized to JSON with Gson and written with apply, so the write finishes in the
	 * background.
	 */
	public void saveFollowGiftAnimations(List<AnimationsListDownloadInfo> animListDownloadInfo) {
		Gson gson = new Gson();
		String animInfo = gson.toJson(animListDownloadInfo);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(followGiftAnimationInfoKey, animInfo);
		editor.apply();
	}

	/**
	 * A missing key or unreadable JSON gives an empty list, never null. A saved null list is
	 * stored as the JSON text null, which parses to null; addAll then throws, and the catch turns
	 * that into an empty list.
	 */
	public List<AnimationsListDownloadInfo> getFollowGiftAnimations() {
		List<AnimationsListDownloadInfo> animListDownloadInfo = new ArrayList<>();
		String animInfo = prefs.getString(followGiftAnimationInfoKey, null);
		if (animInfo != null) {
			try {
				Gson gson = new Gson();
				animListDownloadInfo.addAll(gson.fromJson(animInfo, new TypeToken<List<AnimationsListDownloadInfo>>() {
				}.getType()));
			} catch (Exception e) {

			}
		}
		return animListDownloadInfo;
	}

	/**
	 * A null argument leaves the stored value unchanged.
	 */
	public void saveDanceReadyInfos(NoticeList danceInfo) {
		if (danceInfo != null) {
			Gson gson = new Gson();
			String danceReadyInfo = gson.toJson(danceInfo, NoticeList.class);
			DebugLog.info(TAG, "saveDanceReadyInfos *** json = " + danceReadyInfo);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("key_dance_ready_info", danceReadyInfo);
			editor.apply();
		}
	}

	/**
	 * Returns null when nothing is stored. If parsing throws, the NoticeList created just before
	 * it stays in place, so the result is an empty object rather than null.
	 */
	public NoticeList getDanceReadyInfos() {
		NoticeList noticeInfo = null;
		String danceReadyInfo = prefs.getString("key_dance_ready_info", null);
		if (danceReadyInfo != null) {
			try {
				noticeInfo = new NoticeList();
				Gson gson = new Gson();
				noticeInfo = gson.fromJson(danceReadyInfo, NoticeList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return noticeInfo;
	}

	/**
	 * The animation, sticker and emoticon lists follow the same save and load pattern as the
	 * follow gift animations, each under its own key.
	 */
	public void saveAnimationsInfo(List<AnimationsListDownloadInfo> animInfo) {
		Gson gson = new Gson();
		String ntfInfo = gson.toJson(animInfo);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(animationsInfoKey, ntfInfo);
		editor.apply();
	}

	public List<AnimationsListDownloadInfo> getAnimationsInfo() {
		List<AnimationsListDownloadInfo> ntfInfo = new ArrayList<>();
		String itemsInfo = prefs.getString(animationsInfoKey, null);
		if (itemsInfo != null) {
			try {
				Gson gson = new Gson();
				ntfInfo.addAll(gson.fromJson(itemsInfo, new TypeToken<List<AnimationsListDownloadInfo>>() {
				}.getType()));
			} catch (Exception e) {
			}
		}
		return ntfInfo;
	}

	public void saveStickerListInfo(List<AnimationsListDownloadInfo> stickerInfo) {
		Gson gson = new Gson();
		String ntfInfo = gson.toJson(stickerInfo);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(stickerListInfoKey, ntfInfo);
		editor.apply();
	}

	public List<AnimationsListDownloadInfo> getStickerListInfo() {
		List<AnimationsListDownloadInfo> ntfInfo = new ArrayList<>();
		String itemsInfo = prefs.getString(stickerListInfoKey, null);
		if (itemsInfo != null) {
			try {
				Gson gson = new Gson();
				ntfInfo.addAll(gson.fromJson(itemsInfo, new TypeToken<List<AnimationsListDownloadInfo>>() {
				}.getType()));
			} catch (Exception e) {
			}
		}
		return ntfInfo;
	}

	public void saveEmoticonListInfo(List<AnimationsListDownloadInfo> stickerInfo) {
		Gson gson = new Gson();
		String ntfInfo = gson.toJson(stickerInfo);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(emoticonListInfoKey, ntfInfo);
		editor.apply();
	}

	public List<AnimationsListDownloadInfo> getEmoticonListInfo() {
		List<AnimationsListDownloadInfo> ntfInfo = new ArrayList<>();
		String itemsInfo = prefs.getString(emoticonListInfoKey, null);
		if (itemsInfo != null) {
			try {
				Gson gson = new Gson();
				ntfInfo.addAll(gson.fromJson(itemsInfo, new TypeToken<List<AnimationsListDownloadInfo>>() {
				}.getType()));
			} catch (Exception e) {
			}
		}
		return ntfInfo;
	}

	/**
	 * Read and written directly in the file, with no field caching it.
	 */
	public void setAnimationsMaxDtime(long dTime) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(animationsMaxDtimeKey, dTime);
		editor.apply();
	}

	public long getAnimationsMaxDtime() {
		return prefs.getLong(animationsMaxDtimeKey, 0);
	}

	public void setUserVerifyType(int userVerifyType) {
		this.userVerifyType = userVerifyType;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(userVerifyTypeKey, userVerifyType);
		editor.commit();
	}

	public int getUserVerifyType() {
		return userVerifyType;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(certNoKey, certNo);
		editor.commit();
	}

	public String getCertNo() {
		return certNo;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(familyIdKey, this.familyId);
		editor.commit();
	}

	public int getFamilyId() {
		return familyId;
	}

	public void setBizNo(String bizNo) {
		this.bizNo = bizNo;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(bizNoKey, bizNo);
		editor.commit();
	}

	public String getBizNo() {
		return bizNo;
	}

	/**
	 * The extra flag and the extra long are memory only.
	 */
	public void setExtraFlag(boolean extraFlag) {
		this.extraFlag = extraFlag;
	}

	public void setExtraLong(long extraLong) {
		this.extraLong = extraLong;
	}

	public long getExtraLong() {
		return extraLong;
	}

	public boolean isAbroad() {
		return isAbroad;
	}

	public boolean isAutoCheckEnabled() {
		return autoCheckEnabled;
	}

	public void setAutoCheckEnabled(boolean autoCheckEnabled) {
		this.autoCheckEnabled = autoCheckEnabled;
	}

	public boolean hasShowTencent() {
		return hasShowTencent;
	}

	public void setHasShowTencent(boolean hasShowTencent) {
		this.hasShowTencent = hasShowTencent;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(hasShowTencentKey, this.hasShowTencent);
		editor.apply();
	}

	public int getTencentVersion() {
		return tencentVersion;
	}

	public void setTencentVersion(int tencentVersion) {
		this.tencentVersion = tencentVersion;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(tencentVersionKey, this.tencentVersion);
		editor.apply();
	}

	public boolean isNeedRemindMoney() {
		return needRemindMoney;
	}

	public void setNeedRemindMoney(boolean needRemindMoney) {
		this.needRemindMoney = needRemindMoney;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("need_remind_money", this.needRemindMoney);
		editor.apply();
	}

	public String getMyAgoraAppId() {
		return myAgoraAppId;
	}

	public void setMyAgoraAppId(String myAgoraAppId) {
		this.myAgoraAppId = myAgoraAppId;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(myAgoraAppIdKey, this.myAgoraAppId);
		editor.apply();
	}

	public boolean isKeyShowGuideBonus() {
		return keyShowGuideBonus;
	}

	public void setKeyShowGuideBonus(boolean keyShowGuideBonus) {
		this.keyShowGuideBonus = keyShowGuideBonus;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keyShowGuideBonusKey, this.keyShowGuideBonus);
		editor.apply();
	}

	/**
	 * The pending tag, the session time and the pending flags below are memory only and start at
	 * their defaults with each instance.
	 */
	public String getPendingTag() {
		return pendingTag;
	}

	public void setPendingTag(String pendingTag) {
		this.pendingTag = pendingTag;
	}

	public long getSessionTime() {
		return sessionTime;
	}

	public void setSessionTime(long sessionTime) {
		this.sessionTime = sessionTime;
	}

	public String getMyAgoraChannelId() {
		return myAgoraChannelId;
	}

	public void setMyAgoraChannelId(String myAgoraChannelId) {
		this.myAgoraChannelId = myAgoraChannelId;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(myAgoraChannelIdKey, this.myAgoraChannelId);
		editor.apply();
	}

	public boolean isDynamicVideoGuide() {
		return dynamicVideoGuide;
	}

	public void setDynamicVideoGuide(boolean dynamicVideoGuide) {
		this.dynamicVideoGuide = dynamicVideoGuide;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("dynamic_video_guide", this.dynamicVideoGuide);
		editor.apply();
	}

	public boolean isPendingFlag() {
		return pendingFlag;
	}

	public void setPendingFlag(boolean pendingFlag) {
		this.pendingFlag = pendingFlag;
	}

	public boolean isPendingFlagA() {
		return pendingFlagA;
	}

	public void setPendingFlagA(boolean pendingFlagA) {
		this.pendingFlagA = pendingFlagA;
	}

	public boolean hasCheckX86() {
		return hasCheckX86;
	}

	public void setHasCheckX86(boolean hasCheckX86) {
		this.hasCheckX86 = hasCheckX86;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("has_check_x86", this.hasCheckX86);
		editor.apply();
	}

	public boolean isX86() {
		return isX86;
	}

	public void setX86(boolean x86) {
		isX86 = x86;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_x86", this.isX86);
		editor.apply();
	}

	/**
	 * Every key in this class lives in this one private file, so the short generic keys used
	 * further down, such as state, count or name, share its namespace with everything else.
	 */
	private final String preferenceName = "setting";
	private final String deviceUuidKey = "device_uuid";
	private int bootVersionCode;
	private int payModeRemember;
	private long lastGameVersionTime;
	private String roomGameVersion;
	private List<KeyValuePair> itemList = new ArrayList<KeyValuePair>();
	private boolean publishRefresh = false;
	private String pendingTag;
	private long sessionTime;
	//签到次数
	private int signInCount = 0;
	private final String uni3GNetNewKey = "uni3GNetNew";
	private String uniSimImei;
	private final String uniSimImeiKey = "uniSimImei";
	private boolean uni3GNetNew = true; //是否新手3G用户
	private String uni3GNetMob;
	private final String uni3GNetMobKey = "uni3GNetMob";
	private int uni3GNetBuyState;
	private final String uni3GNetBuyStateKey = "uni3GNetBuyState";
	private boolean uni3GNetUser = false;
	private final String uni3GNetUserKey = "uni3GNetUser";
	private boolean uni3GNetFlowExceedPlay = false;
	private final String uni3GNetFlowExceedPlayKey = "uni3GNetFlowExceedPlay";
	private boolean uni3GNetFlowExceedDlgShow = true; //是否新手3G弹出框
	private final String uni3GNetFlowExceedDlgShowKey = "uni3GNetFlowExceedDlgShow";
	private boolean uni3GNetPending = false;
	private boolean uni3GNetQuitGuide = true;
	private final String uni3GNetQuitGuideKey = "uni3GNetQuitGuide";
	/**
	 * System and IM message counts; within this class both are read and written under lock.
	 */
	protected int systemMessageCount = 0;  // 系统
	protected int imMessageCount = 0; // IM
	private final String newMessageCountKey = "new_message_count";
	private final String newMessageShowFlagKey = "new_message_show_flag";
	private final String imNewMessageCountKey = "im_new_message_count";
	private boolean newMessageShowFlag;
	private final String lastOrientationKey = "lastOrientation";

	private boolean needSetPassword;
	private final String needSetPassWordKey = "NeedSetPassWord";
	private final String playModeKey = "mode_play";

	private final String phoneNumKey = "phoneNum";

	/**
	 * Filled by updateSpecialCards, where -1 means no qualifying card.
	 */
	private int specialCardCount;
	private int playMode = 7;
	//login relative
	private boolean loginFlagA;
	private boolean loginFlagB;
	private final String accountNameKey = "accountName";
	private final String roomTypeKey = "roomType";

	private final String weiboExpresKey = "weibo_expres";
	private boolean dynamicImgFirst = true;
	private final String dynamicImgFirstKey = "dynamic_img_first";
	/**
	 * 是否是第一次登陆（安装app后是否登陆）
	 */
	private boolean firstStartLogin = false;
	private final String firstStartLoginKey = "first_start_login";
	/**
	 * 是否从后台返回登陆
	 */
	private boolean isBack = false;
	private final String isBackKey = "isback";
	/**
	 * 启动页面URL
	 */
	private String splashUrl;
	private final String splashUrlKey = "SplashUrl";

	private byte[] keyBytes = "PLACEHOLDER_KEY_".getBytes();

	/**
	 * Opened once in the constructor, and every setter writes through it.
	 */
	private SharedPreferences prefs;
	private PhotoAlbum profile;
	/**
	 * Holds the per-type last-read times of the signed-in account, serialized under
	 * messageLastReadTime followed by the user id.
	 */
	private MessageTimes messageReadTracker;

	private String upValue;
	/**
	 * The open platform uid as text, separate from the numeric user id kept in the profile.
	 */
	private String userId;
	/**
	 * -1 means no open platform; isLoginRequired and isAnonymous test for it.
	 */
	private int openPlatform;
	private int versionCode;
	private String appChannel;
	private String extraInfo;
	private String newVersionName;
	private String phoneNum;
	private String userRoomHistory;
	private String meshowUserUpdate;
	private String gameUserUpdate;
	private boolean sendPhoneInfo;
	private boolean hasNew;
	private ArrayList<CachedItem> cachedItemsFirst;
	private ArrayList<CachedItem> cachedItemsSecond;
	private String gameApplyLiveName;
	private String gameApplyLiveCard;
	private String gameApplyLivePhone;
	private String gameApplyLivePoster;
	private String gameApplyLiveFace;
	private String weiboToken;
	private String weiboUid;
	private long weiboExpires;
	private String weiboAuthCode;
	private boolean weiboLoggedIn;
	private boolean stealth;
	private String stealthName;
	private String deviceUuid;
	private String qqToken;
	private String qqOpenId;
	private long qqExpires;
	private String qqAuthCode;
	private boolean qqLoggedIn;
	private String wechatUnionId;
	private boolean wechatBound;
	private String wechatAuthCode;
	private String wxToken;
	private String wxOpenId;
	private long wxExpires;
	private int imSettingType = 1;
	private int imSettingLimitActorLevel;
	private int imSettingLimitRichLevel;
	private String roomTheme;
	private boolean isLiveFinishFromNtf = false;
	private String extraText5;
	private int extraCount1;
	private int extraCount2;
	private boolean roomToFamilyWarn;
	private int roomPlayMode2g;
	private int roomPlayModeWifi;
	private String myAgoraAppId;
	private String myAgoraChannelId;
	private String keyDeliverName;
	private String keyDeliverPhone;
	private String keyDeliverAddress;
	private String keyDeliverCompleteAddress;
	private int firstRechargePackageId;
	private int firstRechargeStatus;
	private boolean hasCheckX86;
	private boolean isX86;
	private long extraLong;
	private String bizNo;
	private String certNo;
	private int familyId;
	private int userVerifyType;
	private String token;
	private String account;
	private String accountName;
	private String password;
	private String deviceId;
	private int loginType;
	private int lastOrientation = -2;
	/**
	 * Monitor for the message count methods; the room history methods lock on this object instead.
	 */
	private Object lock = new Object();
	private SettingInfo settingInfo = new SettingInfo();
	private int videoDecodeMode = 2;
	private final String videoDecodeKey = "key_video_decode";
	private boolean appInitialized = true;
	private SparseArray<Long> longCache = new SparseArray<>();
	private boolean newLiveHallFirstHint = true;
	private boolean liveHallFirstHint = true;
	private boolean chatRoomNewflagFirst = false;
	private boolean chatFirst = true;
	private boolean firstLaunch = true;
	private boolean liveroomRecommendClick = false;
	private boolean cellHdPlaymodeFirstHint = true;
	private boolean cellHdNewtipFirstHint = true;
	private boolean shortcutCreated = false;
	private boolean stealthFirst = true;
	private boolean logoutFlag = false;
	private boolean sessionValid = true;
	private boolean whisperActor = true;
	private boolean whisperAll = false;
	private boolean whisperFollow = true;
	private boolean notifyState = true;
	private boolean voiceState = true;
	private boolean vibrateState = false;
	private boolean notifyTimeSwitch = false;
	private int notifyStartH = 23;
	private int notifyStartM = 0;
	private int notifyEndH = 8;
	private int notifyEndM = 0;
	private boolean roomAnimGift = true;
	private boolean roomAnimScreenfly = true;
	private boolean roomAnimEmo = true;
	private boolean roomNewAnimEmo = true;
	private boolean roomAnimFlow = true;
	private final String applyLiveNameKey = "game_applylive_name";
	private final String applyLiveCardKey = "game_applylive_card";
	private final String applyLivePhoneKey = "game_applylive_phone";
	private final String applyLivePosterKey = "game_applylive_poster";
	private final String applyLiveFaceKey = "game_applylive_face";
	private int initState = -100;
	private int firstFillMoneyState = 2;
	private boolean hasShowFourYear = false;
	private int fourYearVersion = 0;
	private boolean hasShowTencent = false;
	private int tencentVersion = 0;
	private boolean hasShowNameCardTopGuide = false;
	private boolean vrGiftGuideFinish = false;
	private boolean hasForbiddenMicPermission = false;
	private boolean hasShowDanmaTip = false;
	private boolean vrMicOn = true;
	private boolean showVrCountDown = true;
	private int exitTalkModeTimes = 0;
	private boolean vrTalkGuide = false;
	private boolean vrSerialGiftGuide = false;
	private boolean vrHookGuide = false;
	private int showDay7SignDialog = 0;
	private String day7CurrentTime = "";
	private boolean extraFlag = true;
	private int keyRoomGiftImageVersion = 0;
	private int keyRoomSocketGiftImageVersion = 0;
	private boolean keyRoomPkPayRemind = true;
	private boolean keyShowGuideBonus = true;
	private boolean isAbroad = false;
	private boolean firstPkPropDetailGuide = true;
	private final String isAbroadKey = "is_abroad";
	private final String roomThemeKey = "room_Theme";
	private final String accountKey = "account";
	private final String pwdKey = "pwd";
	private final String loginTypeKey = "loginType";
	private final String upKey = "up";
	private final String uidKey = "uid";
	private final String openPlatformKey = "openPlatform";
	private final String cityIdKey = "cityId";
	private final String ipCityIdKey = "ipCityId";
	private final String avatarUrlKey = "AvatarUrl";
	private final String avatarUrl1280Key = "AvatarUrl_1280";
	private final String avatarUrlOriginalKey = "AvatarUrl_original";
	private final String nickNameKey = "NickName";
	private final String sexKey = "Sex";
	private final String userIdKey = "UserId";
	private final String newUserIdKey = "NewUserId";
	private final String userLuckyIdKey = "UserLuckyId";
	private final String userLuckyIdTypeKey = "UserLuckyIdType";
	private final String userLuckyNewIdTypeKey = "UserLuckyNewIdType";
	private final String userLuckyIconTypeKey = "UserLuckyIconType";
	private final String actorTagKey = "actorTag";
	private final String profileActorCurrentKey = "profile_actorcurrent";
	private final String profileActorEndKey = "profile_actorend";
	private final String profileActorStartKey = "profile_actorstart";
	private final String profileRichCurrentKey = "profile_richcurrent";
	private final String profileRichEndKey = "profile_richend";
	private final String profileRichStartKey = "profile_richstart";
	private final String versionCodeKey = "versonCode";
	private final String bootVersionCodeKey = "bootVersionCode";
	private final String userRoomHistoryKey = "userRoomHistory";
	private final String meshowUserUpdateKey = "meshow_userUpdate";
	private final String gameUserUpdateKey = "game_userUpdate";
	private final String newVersionNameKey = "new_version_name";
	private final String sendPhoneInfoKey = "sendPhoneInfo";
	private final String hasNewKey = "hasNew";
	private final String newLiveHallFirstHintKey = "new_live_hall_first_hint";
	private final String liveHallFirstHintKey = "live_hall_first_hint";
	private final String chatRoomNewflagFirstKey = "chat_room_newflag_first";
	private final String chatFirstKey = "chat_first";
	private final String liveroomRecommendClickKey = "liveroom_recommend_click";
	private final String firstLaunchKey = "first_launch";
	private final String cellHdPlaymodeFirstHintKey = "cell_hd_playmode_first_hint";
	private final String cellHdNewtipFirstHintKey = "cell_hd_newtip_first_hint";
	private final String shortcutCreatedKey = "shortcut_created";
	private final String weiboTokenKey = "weibo_token";
	private final String weiboUidKey = "weibo_uid";
	private final String stealthKey = "stealth";
	private final String stealthOriginalIdKey = "stealth_originalId";
	private final String stealthNameKey = "stealth_name";
	private final String stealthFirstKey = "stealth_first";
	private final String qqTokenKey = "qq_token";
	private final String qqOpenidKey = "qq_openid";
	private final String qqExpresKey = "qq_expres";
	private final String wxTokenKey = "wx_token";
	private final String wxOpenidKey = "wx_openid";
	private final String wxExpresKey = "wx_expres";
	private final String wechatUnionidKey = "wechat_unionid";
	private final String statisticsUuidKey = "statistics_uuid";
	private final String whisperActorKey = "whisper_actor";
	private final String whisperFollowKey = "whisper_follow";
	private final String whisperAllKey = "whisper_all";
	private final String notifyStateKey = "notify_state";
	private final String notifyTimeSwitchKey = "notify_time_switch";
	private final String voiceStateKey = "voice_state";
	private final String vibrateStateKey = "vibrate_state";
	private final String notifyStartHKey = "notify_start_h";
	private final String notifyStartMKey = "notify_start_m";
	private final String notifyEndHKey = "notify_end_h";
	private final String notifyEndMKey = "notify_end_m";
	private final String roomAnimGiftKey = "room_anim_gift";
	private final String roomAnimScreenflyKey = "room_anim_screenfly";
	private final String roomAnimEmoKey = "room_anim_emo";
	private final String roomNewAnimEmoKey = "room_new_anim_emo";
	private final String roomAnimFlowKey = "room_anim_flow";
	private final String roomToFamilyWarnKey = "room_to_family_warn";
	private final String roomPlayMode2gKey = "room_play_mode_2g";
	private final String roomPlayModeWifiKey = "room_play_mode_wifi";
	private final String userLuckyIsLightKey = "UserLuckyIsLight";
	private final String publishRefreshKey = "publish_refresh";
	private final String roomAnimViewNotifyKey = "room_anim_view_notify";
	private final String isLiveFinishFromNtfKey = "is_live_finish_from_ntf";
	private final String isIjkPlayerKey = "is_ijk_player";
	private final String debugStatusKey = "debug_status";
	private final String sandboxStatusKey = "sandbox_status";
	private final String betaStatusKey = "beta_status";
	private final String messageLastReadTimeKey = "messageLastReadTime";
	private final String hasShowFourYearKey = "has_show_four_year";
	private final String fourYearVersionKey = "four_year_version";
	private final String hasShowTencentKey = "has_show_tencent";
	private final String tencentVersionKey = "tencent_version";
	private final String hasShowNameCardTopGuideKey = "has_Show_Name_Card_Top_Guide";
	private final String vrGiftGuideFinishKey = "vr_gift_guide_finish";
	private final String hasForbiddenMicPermissionKey = "hasForbiddenMicPermission";
	private final String hasShowDanmaTipKey = "hasShowDanmaTip";
	private final String hasShowFollowTipKey = "hasShowFollowTip";
	private final String vrMicOnKey = "vrMicOn";
	private final String showVrCountDownKey = "showVrCountDown";
	private final String exitTalkModeTimesKey = "exitTalkModeTimes";
	private final String vrTalkGuideKey = "vrTalkGuide";
	private final String vrSerialGiftGuideKey = "vrSerialGiftGuide";
	private final String vrHookGuideKey = "vrHookGuide";
	private final String showDay7SignDialogKey = "showDay7SignDialog";
	private final String day7CurrentTimeKey = "day7CurrentTime";
	private final String firstRechargePackageIdKey = "first_recharge_package_id";
	private final String firstRechargeStatusKey = "first_recharge_status";
	private final String firstRechargeGuideKey = "first_recharge_guide";
	private final String firstPkPropDetailGuideKey = "first_pk_prop_detail_guide";
	private final String couponCountKey = "coupon_count_key";
	private final String followGiftAnimationInfoKey = "key_follow_gift_animation_info";
	private final String animationsInfoKey = "key_animations_info";
	private final String stickerListInfoKey = "key_sticker_list_info";
	private final String emoticonListInfoKey = "key_emoticon_list_info";
	private final String animationsMaxDtimeKey = "key_animations_max_dtime";
	private final String keyRoomGiftImageVersionKey = "key_room_gift_image_version";
	private final String keyRoomSocketGiftImageVersionKey = "key_room_socket_gift_image_version";
	private final String keyRoomPkPayRemindKey = "key_room_pk_pay_remind";
	private final String keyShowGuideBonusKey = "key_show_guide_bonus";
	private final String keyDeliverNameKey = "key_deliver_name";
	private final String keyDeliverPhoneKey = "key_deliver_phone";
	private final String keyDeliverAddressKey = "key_deliver_address";
	private final String keyDeliverCompleteAddressKey = "key_deliver_complete_address";
	private final String myAgoraAppIdKey = "my_agora_app_id";
	private final String myAgoraChannelIdKey = "my_agora_channel_id";
	private final String bizNoKey = "bizNo";
	private final String certNoKey = "certNo";
	private final String familyIdKey = "familyId";
	private final String userVerifyTypeKey = "userVerifyType";
	private List<TagInfo> pendingDownloads = new ArrayList<>();
	private int couponCount = 0;
	private boolean showMobileCardPayTip = true;
	private boolean autoCheckEnabled = true;
	private boolean needRemindMoney = true;
	private boolean dynamicVideoGuide = true;
	private boolean needSkillAut = true;
	private boolean pendingFlag = false;
	private boolean pendingFlagA = false;

	// ---- small typed preference helpers for the settings below ----

	private void putInt(String key, int value) {
		// Each helper opens its own editor and commits synchronously, so a method calling several
		// of them makes several separate file writes; saveEntry, for example, makes four.
		prefs.edit().putInt(key, value).commit();
	}

	private void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	private void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	// ---- the signed-in user ----

	/** The signed-in user's id. */
	public long getProfileC() {
		// getProfileC, getMyUserId and getCurrentUserId all return the same id as getSelfUserId.
		return getSelfUserId();
	}

	public long getMyUserId() {
		return getSelfUserId();
	}

	public long getCurrentUserId() {
		return getSelfUserId();
	}

	/** 1 when the signed-in user is an actor (the actor tag). */
	public int getProfileH() {
		return getActorTag();
	}

	/**
	 * Unlike setActorTag, this also persists the tag, so it survives a restart.
	 */
	public void setProfileH(int actorTag) {
		setActorTag(actorTag);
		putInt(actorTagKey, actorTag);
	}

	public int getActorFlag() {
		return getActorTag();
	}

	public int getActorType() {
		return getActorTag();
	}

	/**
	 * Only a tag of exactly 1 counts; 0, -1 or any other value gives false. isProfileFlagI,
	 * isProfileFlagged and isRoomFlagActive return the same result.
	 */
	public boolean isActor() {
		return getActorTag() == 1;
	}

	public boolean isProfileFlagI() {
		return isActor();
	}

	public boolean isProfileFlagged() {
		return isActor();
	}

	// The user has a room of their own: the callers show it on the user card and hide the city row.
	public boolean isRoomFlagActive() {
		return isActor();
	}

	public boolean isProfileLoaded() {
		return profile != null && getSelfUserId() > 0;
	}

	/**
	 * Reads the same field as getProfileValue and getLevel, but returns 0 instead of -1 when no
	 * profile exists.
	 */
	public int getRichLevel() {
		return profile != null ? profile.getRoomType() : 0;
	}

	/** The user's balance: the profile's (setProfileId / getProfileTime). */
	public long getMoney() {
		return profile != null ? profile.getCursor() : 0;
	}

	/** Clears all stored user data (the same as logout). */
	public void clearUserData() {
		logout();
	}

	/**
	 * profile_l is written by setProfileM and read here.
	 */
	public int getProfileL() {
		return prefs.getInt("profile_l", 0);
	}

	public void setProfileM(int value) {
		putInt("profile_l", value);
	}

	public void setProfileX(long value) {
		putLong("profile_x", value);
	}

	public boolean isMysteryMan() {
		return isStealth();
	}

	public long getMysteryId() {
		return getStealthOriginalId();
	}

	public void setStealthUserId(long id) {
		setStealthOriginalId(id);
	}

	public boolean isVisitor() {
		return isAnonymous();
	}

	public boolean isGuestMode() {
		return isAnonymous();
	}

	/**
	 * A held token counts as logged in, whatever else is stored.
	 */
	public boolean isLoggedIn() {
		return !isLoginRequired();
	}

	/**
	 * Returns the in-memory password, which setPassword does not write to the file.
	 */
	public String getOpenPlatformPassword() {
		return getPassword();
	}

	public boolean hasShownLogin() {
		return prefs.getBoolean("login_shown", false);
	}

	public void setLoginShown(boolean shown) {
		putBoolean("login_shown", shown);
	}

	/**
	 * Defaults to true when nothing is stored.
	 */
	public boolean isShareRewardOpen() {
		return prefs.getBoolean("share_reward_open", true);
	}

	// ---- certification and payment ----

	public void setCertType(int type) {
		// Persists through setUserVerifyType, so getApplyType returns the same value.
		setUserVerifyType(type);
	}

	public void setCertUserId(long userId) {
		putLong("cert_user_id", userId);
	}

	/**
	 * Persisted under bizNo and read back by getBizNo.
	 */
	public void setZmBizNo(String bizNo) {
		setBizNo(bizNo);
	}

	public void setZmCertState(int state) {
		putInt("zm_cert_state", state);
	}

	public void setPaySource(String source) {
		putString("pay_source", source);
	}

	public void setAppId(String appId) {
		setMyAgoraAppId(appId);
	}

	public void setChannelId(String channelId) {
		setMyAgoraChannelId(channelId);
	}

	/** Stores the extra value of the current room under its type. */
	public void updateRoomExtra(String type, String value) {
		// A null type is ignored. Each type gets its own key, e.g. type pk writes room_extra_pk,
		// and a null value removes that key.
		if (type != null) {
			putString("room_extra_" + type, value);
		}
	}

	// ---- guides and tips ----

	public boolean isDanmaTipShown() {
		// This method and the guide methods that follow forward to the matching stored flags
		// above, so both names read and write the same key.
		return hasShowDanmaTip();
	}

	public void setDanmaTipShown(boolean shown) {
		setShowDanmaTip(shown);
	}

	public int getExitTalkTipCount() {
		return getExitTalkModeTimes();
	}

	public void setExitTalkTipCount(int count) {
		setExitTalkModeTimes(count);
	}

	/** Whether the user follows the given user. */
	public boolean isFollowing(long userId) {
		return isProfileMatched(userId);
	}

	public boolean isMicOn() {
		return isVrMicOn();
	}

	public void setMicOn(boolean on) {
		setVrMicOn(on);
	}

	public boolean needCountDownGuide() {
		return isShowVrCountDown();
	}

	public void setNeedCountDownGuide(boolean need) {
		setShowVrCountDown(need);
	}

	/**
	 * Returns the stored forbidden-mic flag as it is.
	 */
	public boolean needMicPermissionGuide() {
		return hasForbiddenMicPermission();
	}

	public void setNeedMicPermissionGuide(boolean need) {
		setForbiddenMicPermission(need);
	}

	public boolean isSerialGiftGuideShown() {
		return isVrSerialGiftGuide();
	}

	public void setSerialGiftGuideShown(boolean shown) {
		setVrSerialGiftGuide(shown);
	}

	/**
	 * Reads the hook guide flag.
	 */
	public boolean isMicGuideShown() {
		return isVrHookGuide();
	}

	// ---- under the names used through CommonSetting and AppSetting ----

	public int getApplyType() {
		return getUserVerifyType();
	}

	public String getCertIdCard() {
		return getCertNo();
	}

	public String getCertRealName() {
		return prefs.getString("cert_real_name", null);
	}

	/**
	 * Read from the static AppConfig field, not from the file.
	 */
	public long getCurrentRoomId() {
		return AppConfig.currentRoomId;
	}

	public boolean isDefaultEmoSet() {
		return prefs.getBoolean("default_emo_set", true);
	}

	public boolean isFourYearDialogShown() {
		return isHasShowFourYear();
	}

	public void setFourYearDialogShown(boolean shown) {
		setHasShowFourYear(shown);
	}

	public boolean isMysteryMode() {
		return isStealth();
	}

	public boolean isShowGuideBonus() {
		return isKeyShowGuideBonus();
	}

	public boolean isUserCardGuideShown() {
		return hasShowNameCardTopGuide();
	}

	public void setUserCardGuideShown(boolean shown) {
		setHasShowNameCardTopGuide(shown);
	}

	public void setDebug(boolean debug) {
		setDebugStatus(debug);
	}

	public void setEntranceCode(String code) {
		putString("entrance_code", code);
	}

	public void setGameId(int gameId) {
		putInt("game_id", gameId);
	}

	public void setRoomBannerShown(boolean shown) {
		putBoolean("room_banner_shown", shown);
	}

	public boolean isSpeakModeGuideShown() {
		return prefs.getBoolean("speak_mode_guide_shown", false);
	}

	public void setSpeakModeGuideShown(boolean shown) {
		putBoolean("speak_mode_guide_shown", shown);
	}

	public boolean isGiftGuideShown() {
		return isVrGiftGuideFinish();
	}

	public void setGiftGuideShown(boolean shown) {
		setVrGiftGuideFinish(shown);
	}

	public boolean isTalkGuideShown() {
		return isVrTalkGuide();
	}

	public void setTalkGuideShown(boolean shown) {
		setVrTalkGuide(shown);
	}

	public int getRoomBindCount() {
		return prefs.getInt("room_bind_count", 0);
	}

	// ---- native push libraries, loaded once per process ----

	private boolean pushLibLoaded;

	/**
	 * One in-memory field backs all three getter and setter pairs, so they are interchangeable. It
	 * starts false for each new instance, including the one built by init after clearLoginState.
	 */
	public boolean isPushEngineLoaded() {
		return pushLibLoaded;
	}

	public void setPushEngineLoaded(boolean loaded) {
		pushLibLoaded = loaded;
	}

	public boolean isPushLibLoaded() {
		return pushLibLoaded;
	}

	public void setPushLibLoaded(boolean loaded) {
		pushLibLoaded = loaded;
	}

	public boolean isPushLibraryLoaded() {
		return pushLibLoaded;
	}

	public void setPushLibraryLoaded(boolean loaded) {
		pushLibLoaded = loaded;
	}

	// ---- values read and written through UserProfileProxy ----

	public int getGender() {
		return profile != null ? profile.getGender() : -1;
	}

	public void setGender(int gender) {
		setSex(gender);
	}

	public int getAge() {
		return profile != null ? profile.getAge() : -1;
	}

	public int getLevel() {
		return profile != null ? profile.getRoomType() : -1;
	}

	/**
	 * Narrows the long balance to int, so values outside the int range wrap. Example: 3000000000
	 * becomes -1294967296.
	 */
	public int getCoins() {
		return (int) getMoney();
	}

	/**
	 * The nickname is kept in the profile's country field, so getCountry below returns the same
	 * text.
	 */
	public String getNickname() {
		return getProfileBio();
	}

	/**
	 * The main avatar URL, kept in displayName.
	 */
	public String getAvatarUrl() {
		return getProfileName();
	}

	public String getPhotoUrl() {
		return prefs.getString("photo_url", null);
	}

	public void setNickname(String nickname) {
		setNickName(nickname);
	}

	public String getSignature() {
		return profile != null ? profile.getSignature() : null;
	}

	public boolean isVip() {
		return profile != null && profile.isVip();
	}

	public void setPhotoUrl(String value) {
		putString("photo_url", value);
	}

	/**
	 * Updates the profile when one is present and writes the signature key either way.
	 */
	public void setSignature(String value) {
		if (profile != null) profile.setSignature(value);
		putString("signature", value);
	}

	public void setLevel(int preLevel) {
		setProfileLevel(preLevel);
	}

	public int getFollowerCount() {
		return prefs.getInt("follower_count", 0);
	}

	/**
	 * Compares the id's decimal text with each comma-separated piece, so only exact matches count:
	 * 12 does not match 123. With nothing stored, the single empty piece matches no id.
	 */
	public boolean isBlocked(long id) {
		String ids = prefs.getString("blocked_ids", "");
		for (String s : ids.split(",")) {
			if (s.equals(String.valueOf(id))) return true;
		}
		return false;
	}

	public String getCountry() {
		return getProfileBio();
	}

	public ArrayList<Photo> getFriends() {
		return getFollowList();
	}

	/**
	 * Adds to the profile's own list in memory; nothing is stored.
	 */
	public void addFriend(Photo item) {
		if (item != null && profile != null) profile.getPhotos().add(item);
	}

	public void setFriends(ArrayList<Photo> friends) {
		setFollowList(friends);
	}

	public void setAge(int age) {
		setProfileInt(age);
	}

	public PhotoAlbum getWallet() {
		return profile;
	}

	/**
	 * Persists the balance under the coins key and sets the profile's balance field.
	 */
	public void setCoinsValue(long coinsBalance) {
		putLong("coins", coinsBalance);
		if (profile != null) profile.setBalance(coinsBalance);
	}

	public void setFollowerCount(int count) {
		putInt("follower_count", count);
	}

	public void setCount(int count) {
		putInt("count", count);
	}

	/**
	 * Reads the stored count and writes the sum, e.g. a stored 4 plus 3 stores 7.
	 */
	public void addCount(int count) {
		setCount(getCount() + count);
	}

	/**
	 * Null arguments are ignored; otherwise this and setProfile forward to the merge methods
	 * above.
	 */
	public void setConfig(UserInfo2 userInfo2) {
		if (userInfo2 != null) saveProfileBase(userInfo2);
	}

	public void setProfile(PhotoAlbum photoAlbum) {
		if (photoAlbum != null) saveMyProfile(photoAlbum);
	}

	public boolean isEnabled() {
		return prefs.getBoolean("enabled", true);
	}

	public boolean isShown() {
		return prefs.getBoolean("shown", true);
	}

	public void setState(int state) {
		putInt("state", state);
	}

	public int getState() {
		return prefs.getInt("state", 0);
	}

	public void setFlagA(boolean isEnabled) {
		putBoolean("flagA", isEnabled);
	}

	public void setFlagB(boolean isSelected) {
		putBoolean("flagB", isSelected);
	}

	public void setFlagC(boolean isSelected) {
		putBoolean("flagC", isSelected);
	}

	public boolean isFlagA() {
		return prefs.getBoolean("flagA", false);
	}

	public boolean isFlagB() {
		return prefs.getBoolean("flagB", false);
	}

	public boolean isFlagC() {
		return prefs.getBoolean("flagC", false);
	}

	public boolean isFlagD() {
		return prefs.getBoolean("flagD", false);
	}

	public boolean isFlagE() {
		return prefs.getBoolean("flagE", false);
	}

	public boolean isFlagF() {
		return prefs.getBoolean("flagF", false);
	}

	/**
	 * Each value is committed on its own, ten writes in all. The three switches go to flagA to
	 * flagC, the four times to quiet_start1, quiet_end1, quiet_start2 and quiet_end2, and the last
	 * three to flagF to flagH. These keys are separate from the ones saveNotifySettings uses.
	 */
	public void updateSettings(boolean isOn, boolean isVoiceOn, boolean isVibrationOn, int startTime1, int endTime1, int startTime2, int endTime2, boolean flagF, boolean flagG, boolean flagH) {
		setFlagA(isOn);
		setFlagB(isVoiceOn);
		setFlagC(isVibrationOn);
		putInt("quiet_start1", startTime1);
		putInt("quiet_end1", endTime1);
		putInt("quiet_start2", startTime2);
		putInt("quiet_end2", endTime2);
		setFlagF(flagF);
		setFlagG(flagG);
		setFlagH(flagH);
	}

	/**
	 * Makes five separate commits; resetPlayback removes the same five keys in one.
	 */
	public void setPlayback(boolean isNotEmpty, int mode, int quality, int frameRate, int maskType) {
		putBoolean("flagI", isNotEmpty);
		putInt("mode", mode);
		putInt("quality", quality);
		putInt("rate", frameRate);
		putInt("bitrate", maskType);
	}

	public boolean isFlagG() {
		return prefs.getBoolean("flagG", false);
	}

	public boolean isFlagH() {
		return prefs.getBoolean("flagH", false);
	}

	public boolean isFlagI() {
		return prefs.getBoolean("flagI", false);
	}

	public boolean isFlagJ() {
		return prefs.getBoolean("flagJ", false);
	}

	public boolean isFlagK() {
		return prefs.getBoolean("flagK", false);
	}

	public int getMode() {
		return prefs.getInt("mode", 0);
	}

	public int getQuality() {
		return prefs.getInt("quality", 0);
	}

	public int getRate() {
		return prefs.getInt("rate", 0);
	}

	public int getBitrate() {
		return prefs.getInt("bitrate", 0);
	}

	/**
	 * Afterwards isFlagI reads false and the mode, quality, rate and bitrate getters read 0.
	 */
	public void resetPlayback() {
		prefs.edit().remove("flagI").remove("mode").remove("quality").remove("rate").remove("bitrate").commit();
	}

	public boolean isFlagL() {
		return prefs.getBoolean("flagL", false);
	}

	public void setFlagD(boolean isEnabled) {
		putBoolean("flagD", isEnabled);
	}

	public boolean isFlagM() {
		return prefs.getBoolean("flagM", false);
	}

	public void setFlagE(boolean isEnabled) {
		putBoolean("flagE", isEnabled);
	}

	public void setFlagF(boolean isEnabled) {
		putBoolean("flagF", isEnabled);
	}

	public String getTitle() {
		return prefs.getString("title", null);
	}

	public String getDescription() {
		return prefs.getString("description", null);
	}

	public void setTitle(String title) {
		putString("title", title);
	}

	public void setDescription(String description) {
		putString("description", description);
	}

	public void setFlagG(boolean isEnabled) {
		putBoolean("flagG", isEnabled);
	}

	public boolean isFlagN() {
		return prefs.getBoolean("flagN", false);
	}

	public void setFlagH(boolean isEnabled) {
		putBoolean("flagH", isEnabled);
	}

	public String getCode() {
		return prefs.getString("code", null);
	}

	public void updateEntry(String name, String address, int port) {
		saveEntry(name, address, port);
	}

	public String getExtra() {
		return prefs.getString("extra", null);
	}

	public void setFlagI(boolean isEnabled) {
		putBoolean("flagI", isEnabled);
	}

	public boolean isFlagO() {
		return prefs.getBoolean("flagO", false);
	}

	public void setKey(String key) {
		putString("code", key);
	}

	public void setFlagJ(boolean isEnabled) {
		putBoolean("flagJ", isEnabled);
	}

	/**
	 * The url is built from the two parts and stored next to them, e.g. host and 8080 give
	 * host:8080.
	 */
	public void saveEntry(String name, String address, int port) {
		putString("name", name);
		putString("address", address);
		putInt("port", port);
		putString("url", address + ":" + port);
	}

	public String getName() {
		return prefs.getString("name", null);
	}

	public String getUrl() {
		return prefs.getString("url", null);
	}

	public boolean isFlagP() {
		return prefs.getBoolean("flagP", false);
	}

	public void setFlagK(boolean isEnabled) {
		putBoolean("flagK", isEnabled);
	}

	public boolean isFlagQ() {
		return prefs.getBoolean("flagQ", false);
	}

	public void setFlagL(boolean isEnabled) {
		putBoolean("flagL", isEnabled);
	}

	public boolean isFlagR() {
		return prefs.getBoolean("flagR", false);
	}

	public void setFlagM(boolean isEnabled) {
		putBoolean("flagM", isEnabled);
	}

	public boolean isFlagS() {
		return prefs.getBoolean("flagS", false);
	}

	public void setFlagN(boolean isEnabled) {
		putBoolean("flagN", isEnabled);
	}

	public void setFlagO(boolean isEnabled) {
		putBoolean("flagO", isEnabled);
	}

	public void setFlagP(boolean isEnabled) {
		putBoolean("flagP", isEnabled);
	}

	public boolean isFlagT() {
		return prefs.getBoolean("flagT", false);
	}

	public boolean isFlagU() {
		return prefs.getBoolean("flagU", false);
	}

	public void setFlagQ(boolean isSent) {
		putBoolean("flagQ", isSent);
	}

	public void setFlagR(boolean isOffline) {
		putBoolean("flagR", isOffline);
	}

	public boolean isFlagV() {
		return prefs.getBoolean("flagV", false);
	}

	public void clearSession() {
		prefs.edit().remove("secret").remove("key").remove("code").commit();
	}

	public void setSecret(String id) {
		putString("secret", id);
	}

	public String getSecret() {
		return prefs.getString("secret", null);
	}

	public int getVersion() {
		return prefs.getInt("version", 0);
	}

	public int getLastId() {
		return prefs.getInt("last_id", 0);
	}

	public String getLastName() {
		return prefs.getString("last_name", null);
	}

	/**
	 * Stores both the rank and its decimal text, e.g. 5 and the text 5; setAlias later overwrites
	 * only the text.
	 */
	public void setRank(int rank) {
		putInt("rank", rank);
		putString("rank_name", String.valueOf(rank));
	}

	public int getRank() {
		return prefs.getInt("rank", 0);
	}

	public String getRankName() {
		return prefs.getString("rank_name", null);
	}

	public void setAlias(String alias) {
		putString("rank_name", alias);
	}

	public int getScore() {
		return prefs.getInt("score", 0);
	}

	/**
	 * Same pattern as setRank, for type and type_name.
	 */
	public void setType(int type) {
		putInt("type", type);
		putString("type_name", String.valueOf(type));
	}

	public String getTypeName() {
		return prefs.getString("type_name", null);
	}

	public void setIcon(String url) {
		putString("icon_url", url);
	}

	public String getIconUrl() {
		return prefs.getString("icon_url", null);
	}

	public void setBadge(String url) {
		putString("badge", url);
	}

	public String getBadge() {
		return prefs.getString("badge", null);
	}

	public void setBanner(String url) {
		putString("banner_url", url);
	}

	public String getBannerUrl() {
		return prefs.getString("banner_url", null);
	}

	/**
	 * getLastName and getLastId read these two keys.
	 */
	public void setPair(String first, int second) {
		putString("last_name", first);
		putInt("last_id", second);
	}

	public void setFlagS(boolean isOpenMode) {
		putBoolean("flagS", isOpenMode);
	}

	public boolean isFlagW() {
		return prefs.getBoolean("flagW", false);
	}

	public void setFlagT(boolean isAudienceMode) {
		putBoolean("flagT", isAudienceMode);
	}

	public boolean isFlagX() {
		return prefs.getBoolean("flagX", false);
	}

	public void setFlagU(boolean isDefaultMode) {
		putBoolean("flagU", isDefaultMode);
	}

	public int getLevelCount() {
		return prefs.getInt("level_count", 0);
	}

	public long getTimestamp() {
		return prefs.getLong("timestamp", 0);
	}

	public long getExpireTime() {
		return prefs.getLong("expire_time", 0);
	}

	public void setRemark(String value) {
		putString("remark", value);
	}

	public String getRemark() {
		return prefs.getString("remark", null);
	}

	public int getIndex() {
		return prefs.getInt("index", 0);
	}

	/**
	 * Stored under page_count, which getPageCount reads.
	 */
	public void setPageSize(int pageSize) {
		putInt("page_count", pageSize);
	}

	/**
	 * Stored under index, which getIndex reads.
	 */
	public void setPageIndex(int pageIndex) {
		putInt("index", pageIndex);
	}

	public int getPageCount() {
		return prefs.getInt("page_count", 0);
	}

	public String getAddress() {
		return prefs.getString("address", null);
	}

	/**
	 * A null list removes the key; otherwise the list is stored as JSON.
	 */
	public void setItems(List<ChannelItem> items) {
		putString("items", items == null ? null : new Gson().toJson(items));
	}

	public void setFlagV(boolean isEnabled) {
		putBoolean("flagV", isEnabled);
	}

	/**
	 * Empty pieces are dropped, so an empty or missing value gives an empty list.
	 */
	public List<String> getTags() {
		List<String> tags = new ArrayList<String>();
		String s = prefs.getString("tags", "");
		for (String t : s.split(",")) {
			if (t.length() > 0) tags.add(t);
		}
		return tags;
	}

	/**
	 * Adds the tag only when it is non-null and not already present, then rewrites the whole list.
	 * Example: a,b plus c stores a,b,c, and a,b plus a leaves a,b.
	 */
	public void setTag(String tag) {
		List<String> tags = getTags();
		if (tag != null && !tags.contains(tag)) tags.add(tag);
		putString("tags", TextUtils.join(",", tags));
	}

	public void clearTags() {
		prefs.edit().remove("tags").commit();
	}

	public void setOffset(int offset) {
		putInt("offset", offset);
	}

	/**
	 * Removes offset, count and limit together, so getCount then reads 0.
	 */
	public void reset() {
		prefs.edit().remove("offset").remove("count").remove("limit").commit();
	}

	public int getCount() {
		return prefs.getInt("count", 0);
	}

	public void setLimit(int limit) {
		putInt("limit", limit);
	}

	/**
	 * A null argument is stored as false.
	 */
	public void setOptional(Boolean optional) {
		putBoolean("optional", optional != null && optional);
	}

	public int getDefaultCount() {
		return prefs.getInt("default_count", 0);
	}

	/**
	 * Each index gets its own key, e.g. index 3 writes indexed_flag_3.
	 */
	public void setIndexedFlag(int index, boolean isEnabled) {
		putBoolean("indexed_flag_" + index, isEnabled);
	}

	/**
	 * Stored under expire_time, which getExpireTime reads.
	 */
	public void setExpiry(long timeout) {
		putLong("expire_time", timeout);
	}

	public void setAccountToken(String value) {
		putString("account_token", value);
	}

	public void setAccountKey(String value) {
		putString("account_key", value);
	}

	public void setAccountSecret(String value) {
		putString("account_secret", value);
	}

	public void setMaxCount(int count) {
		putInt("max_count", count);
	}

	public void setMinCount(int count) {
		putInt("min_count", count);
	}

	public boolean isFlagY() {
		return prefs.getBoolean("flagY", false);
	}

	public void setFlagW(boolean status) {
		putBoolean("flagW", status);
	}

	public void setTimeout(int timeout) {
		putInt("timeout", timeout);
	}

	public int getRetryCount() {
		return prefs.getInt("retry_count", 0);
	}

	/**
	 * Stored under retry_count, which getRetryCount reads.
	 */
	public void setRetryLimit(int limit) {
		putInt("retry_count", limit);
	}

	public int getPriority() {
		return prefs.getInt("priority", 0);
	}

	public void setPriorityLevel(int level) {
		putInt("priority", level);
	}

	public int getWeight() {
		return prefs.getInt("weight", 0);
	}

	/**
	 * Stored under total, which getTotal reads.
	 */
	public void setDuration(long duration) {
		putLong("total", duration);
	}

	public long getTotal() {
		return prefs.getLong("total", 0);
	}
}
