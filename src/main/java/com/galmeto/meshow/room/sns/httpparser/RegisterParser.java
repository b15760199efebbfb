/*
 * Handles a registration response that embeds two nested results: a recommended room list, parsed
 * into rooms through ResponseParser, and a login result, parsed by LoginParser. On a successful
 * login it stores the user id, account, encoded credentials and token in AppSettings and sets
 * loginFlag. It then dispatches an AppMessage carrying the login code, account and password
 * whether or not the login succeeded. parse returns the outer TagCode, which the nested codes
 * never change.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 一键注册
 */
public class RegisterParser extends BaseParser {
	private final String tag = "RegisterParser";
	private String account;
	private String password;
	private final String roomListKey = "roomList";
	/**
	 * Rooms accumulate across parse calls; after release the list is null and getRooms returns
	 * null.
	 */
	private ArrayList<RoomNode> rooms = new ArrayList<RoomNode>();
	public boolean loginFlag;
	public int canInvite;

	/**
	 * account and password do not come from the response. They are saved to AppSettings after a
	 * successful login and are put in the dispatched message.
	 */
	public RegisterParser(String account, String password) {
		this.account = account;
		this.password = password;
	}

	public ArrayList<RoomNode> getRooms() {
		return rooms;
	}

	public void release() {
		rooms.clear();
		rooms = null;
		json = null;
	}

	@Override
	public long parse(String json1) {
		long rc = -1;
		try {
			json = new JSONObject(json1);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					rc = Long.parseLong(tagCode);
				}
				if (rc == 0) {
					// This value holds a nested JSON document as a string, with its own TagCode; a
					// non-zero inner code is only logged and leaves rooms unchanged.
					String getRecommendedListResult = getString("getRecommendedListResult");
					if (getRecommendedListResult != null) {
						JSONObject jsonResult = new JSONObject(getRecommendedListResult);
						if (jsonResult.has("TagCode")) {
							int rcResult = Integer.parseInt(jsonResult.getString("TagCode"));
							if (rcResult == 0) {
								if (jsonResult.has(roomListKey)) {
									String roomsJson = jsonResult.getString(roomListKey);
									if (roomsJson != null) {
										rooms.addAll(ResponseParser.parseRoomList(roomsJson, null));
										DebugLog.info(tag, "room parser complete and getsize->" + rooms.size());
									}
								}
							} else {
								DebugLog.error(tag, "rc error->" + jsonResult.getString("TagCode"));
							}
						} else {
							DebugLog.error(tag, "no key RESPONSE_KEY");
						}
					} else {
						DebugLog.error(tag, "no key getRecommendedListResult");
					}
					// canInvite and the login result are read even when the room list part is
					// missing or reports an error.
					canInvite = getInt("canInvite");
					String loginResult = getString("loginResult");
					if (loginResult != null) {
						LoginParser loginParser = new LoginParser();
						// loginResult is another nested JSON document, handed to a fresh
						// LoginParser.
						long loginRc = loginParser.parse(loginResult);
						if (loginRc == 0) {
							// Settings are stored only for login code 0, and loginFlag takes the
							// enabled flag of the LoginParser.
							AppSettings.getInstance().setUserId(loginParser.loginResult.userInfo.getUserId());
							AppSettings.getInstance().setAccount(account);
							String credentials = CommonUtil.encodeCredentials(account, password);
							AppSettings.getInstance().setCredentials(credentials);
							AppSettings.getInstance().setToken(loginParser.token);
							loginFlag = loginParser.enabled;
						}
						// The LoginParser is released before the dispatch; the message carries
						// loginRc, so listeners receive failed logins too.
						loginParser.release();
						// 通知注册登录结果
						MessageCenter.getInstance().dispatch(new AppMessage(10001013, loginRc, -1, account, password, null));
					} else {
						DebugLog.error(tag, "no loginInfo ");
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return rc;
	}

}
