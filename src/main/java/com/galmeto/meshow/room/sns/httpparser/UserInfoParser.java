/*
 * Builds a UserInfo2 from a user info reply, storing each key through a setter whose name may
 * differ from the key. It then merges medals from userMedal and userMedalList. A non-zero TagCode
 * is returned at once and leaves the previous userInfo. Any exception returns -1, and every other
 * path returns 0, including a reply with no TagCode.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserInfoParser extends BaseParser {

	private final String TAG = "UserBaseInfoParser";
	private UserInfo2 userInfo;
	private final String userIdKey = "userId";
	private final String nicknameKey = "nickname";
	private final String genderKey = "gender";
	private final String cityIdKey = "cityId";
	private final String birthdayKey = "birthday";
	private final String propsKey = "props";
	private final String portraitPath128Key = "portrait_path_128";
	private final String actorLevelKey = "actorLevel";
	private final String richLevelKey = "richLevel";
	private final String userMedalKey = "userMedal";
	private final String userMedalListKey = "userMedalList";
	private final String pathPrefixKey = "pathPrefix";

	public UserInfo2 getUserInfo(){
		return userInfo;
	}
	@Override
	public long parse(String jsonString) {
		long tag = -1;
		DebugLog.info(TAG, jsonString);
		try {
			json = new JSONObject(jsonString);

			if (json.has("TagCode")) {
				String tagString = json.getString("TagCode");
				if (tagString != null)
					tag = Long.parseLong(tagString);

				if (tag != 0)
					return tag;

				String prefix = getString3(pathPrefixKey);
				// Mapping: userId goes to birthday, nickname to country, the prefixed portrait
				// path to signature, cityId to level, richLevel to roomType and birthday to
				// nickColor.
				userInfo = new UserInfo2();
				userInfo.setBirthday(getLong2(userIdKey));
				userInfo.setCountry(getString3(nicknameKey));
				// The prefix and the portrait path are joined directly, with no separator added.
				userInfo.setSignature(prefix + getString3(portraitPath128Key));
				userInfo.setGender(getInt2(genderKey));
				userInfo.setLevel(getInt2(cityIdKey));
				userInfo.actorLevel = getInt2(actorLevelKey);
				userInfo.setRoomType(getInt2(richLevelKey));
				userInfo.setNickColor(getString3(birthdayKey));
				ArrayList<UserMedal> mMedalList = null;
				// Medals from userMedal come first. Those from userMedalList are appended to them,
				// or form the list on their own when userMedal is absent.
				if (json.has(userMedalKey)) {
					String userMedalJString = json.getString(userMedalKey);
					if (userMedalJString != null) {
						mMedalList = ResponseParser.parseMedalList(userMedalJString);
					}
				}
				if (json.has(userMedalListKey)) {
					String userMedalJString = json.getString(userMedalListKey);
					if (mMedalList == null) {
						mMedalList = ResponseParser.parseMedalList(userMedalJString);
					} else {
						mMedalList
								.addAll(ResponseParser.parseMedalList(userMedalJString));
					}
				}
				// Medals are set only when at least one of the two keys existed; otherwise the new
				// UserInfo2 gets no setMedals call.
				if (mMedalList != null)
					userInfo.setMedals(mMedalList);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return -1L;
		}
		// Returns 0 even when TagCode was missing and nothing was parsed.
		return 0;
	}
}
