/*
 * Handles a login response. On TagCode zero it passes "loginResult" to LoginResultHolder, then
 * copies the token, nickname, money, phone, username, password flag, registration time, area and
 * coupon count into AppSettings and CommonSettings. It then decodes the "udpd" value to store the
 * user id, password and encoded credentials. userChanged and areaChanged tell the caller what
 * differed from the local settings. getPhotoAlbum exposes the holder's user info afterwards.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;

import org.json.JSONObject;

public class LoginParser2 extends BaseParser {
	private String nickname;
	public long userId;
	public String password;
	public String token;
	/**
	 * Created on each successful parse; its userInfo is what getPhotoAlbum returns.
	 */
	private LoginResultHolder loginResult;
	public boolean areaChanged; // 用户未选择区域且登录返回的区域与本地不同时为 true

	/** 与应用相关的JSON字段 */
	private final String keyUserId = "userId";
	private final String keyPassword = "password";
	private final String keyPhoneNum = "phoneNum";
	private final String keyNoPwd = "noPwd";
	private final String keyArea = "area";
	private final String keyRegisterTime = "registerTime";
	private final String keyCouponCount = "couponCount";

	/** 与该类有关的变量 */
	private long money = 0;
	public boolean userChanged = false; // 登录返回的用户ID与本地记录不一致时为 true

	/**
	 * Clears userId, password, json and the holder, but leaves token, money, userChanged and
	 * areaChanged as they are.
	 */
	public void reset() {
		password = null;
		json = null;
		userId = 0;
		if (loginResult != null) {
			loginResult.reset();
		}
		loginResult = null;
	}

	@Override
	public long parse(String jsonStr) {
		// Exceptions here do not reset the code to -1, so a TagCode of 0 can come back after only
		// some settings were saved.
		long TagCode = -1L;

		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String resTag = json.getString("TagCode");
				if (resTag != null) {
					TagCode = Long.parseLong(resTag);
				}
				if (TagCode == 0L) {
					// getJSONObject throws when the key is missing, which skips every save below,
					// including the udpd step.
					JSONObject jsonLoginResult = json.getJSONObject("loginResult");
					if (jsonLoginResult != null) {
						// 解析基本信息
						loginResult = new LoginResultHolder(false);
						loginResult.parse(jsonLoginResult.toString());
						// Compares against the id stored before this parse. The udpd step below
						// overwrites the stored id, so this check must run before it.
						if (loginResult.userInfo.getUserId() != AppSettings.getInstance().getUserId()) {
							userChanged = true;
						}

						token = readString(jsonLoginResult, "token");
						// An empty or missing token leaves the stored token untouched; the
						// nickname is treated the same way below.
						if (token != null && !token.equalsIgnoreCase("")) {
							AppSettings.getInstance().setToken(token);
						}

						nickname = readString(jsonLoginResult, "nickname");
						if (nickname != null && !nickname.equalsIgnoreCase("")) {
							AppSettings.getInstance().setNickname(nickname);
						}

						// Unlike token and nickname, money, phone number, username, the password
						// flag and registration time are written every time.
						money = readLong(jsonLoginResult, "money");

						AppSettings.getInstance().setMoney(money);
						AppSettings.getInstance().setPhoneNum(
								readString(jsonLoginResult, keyPhoneNum));
						AppSettings.getInstance()
								.setUsername(
										readString(jsonLoginResult, "username"));
						AppSettings.getInstance().setNeedSetPassword(
								!(readBoolean(jsonLoginResult, keyNoPwd)));
						AppSettings.getInstance().setRegisterTime(
								json.optLong(keyRegisterTime));

						if (jsonLoginResult.has(keyArea)) {
							int area = jsonLoginResult.getInt(keyArea);

							// The server's area is taken only if the user never chose one and it
							// differs from the stored one. Example: stored 1, server 3, nothing
							// selected gives area 3 and areaChanged true.
							if (!AppSettings.getInstance().isAreaSelected()
									&& area != AppSettings
											.getInstance().getAreaId()) {
								AppSettings.getInstance().setAreaId(area);
								areaChanged = true;
							}
						}
						CommonSettings.getInstance().setCouponCount(
								readInt(jsonLoginResult, keyCouponCount));

					}

					// udpd 字段解码后包含 userId 和 password
					JSONObject udpd = CommonUtil.decodeLoginToken(getString3("udpd"));
					if(udpd != null) {
						userId = readLong(udpd, keyUserId);
						password = readString(udpd, keyPassword);
						AppSettings.getInstance().setUserId(userId);
						AppSettings.getInstance().setPassword(password);
						// The credentials are encoded from the id as decimal text together with
						// the password.
						String credentials = CommonUtil.encodeCredentials(userId + "", password);
						AppSettings.getInstance().setCredentials(credentials);
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return TagCode;
	}

	/**
	 * Returns null and logs an error before any successful parse or after reset.
	 */
	public PhotoAlbum getPhotoAlbum() {
		if (loginResult!=null){
			return loginResult.userInfo;
		}else {
			DebugLog.error("RetrievePasswordParser","loginResult is empty!!");
			return null;
		}
	}
}
