package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reads the reply to an open-platform (QQ, Weibo, WeChat) registration: the login that comes with
 * it (user and session token), whether the user may invite, and the recommended rooms.
 */
public class OpenPlatformRegisterParser extends BaseParser {
	private final String tag = "OpenPlatformRegisterParser";
	public PhotoAlbum userInfo;
	public String sessionToken;
	public int canInvite;
	public boolean loginFlag;
	public ArrayList<RoomNode> recommendedRooms = new ArrayList<RoomNode>();

	@Override
	public long parse(String jsonStr) {
		long rc = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					rc = Long.parseLong(tagCode);
				}
				if (rc == 0) {
					// As in the one-click registration, the recommended list is a JSON string with
					// its own TagCode.
					String recommended = getString3("getRecommendedListResult");
					if (recommended != null && recommended.length() > 0) {
						JSONObject jsonResult = new JSONObject(recommended);
						if (jsonResult.has("TagCode") && Long.parseLong(jsonResult.getString("TagCode")) == 0
								&& jsonResult.has("roomList")) {
							recommendedRooms.addAll(ResponseParser.parseRoomList(jsonResult.getString("roomList"), null));
						}
					}
					canInvite = getInt2("canInvite");
					String loginResult = getString3("loginResult");
					if (loginResult != null && loginResult.length() > 0) {
						LoginParser loginParser = new LoginParser();
						long loginRc = loginParser.parse(loginResult);
						if (loginRc == 0 && loginParser.loginResult != null) {
							userInfo = loginParser.loginResult.userInfo;
							sessionToken = loginParser.token;
							loginFlag = loginParser.enabled;
						} else {
							rc = loginRc;
						}
					} else {
						DebugLog.error(tag, "no loginResult");
						rc = -1;
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			rc = -1;
		}
		return rc;
	}

	@Override
	public void clear() {
		recommendedRooms.clear();
		json = null;
	}
}
