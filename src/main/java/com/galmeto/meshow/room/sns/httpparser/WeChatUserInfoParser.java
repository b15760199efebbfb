/*
 * Reads a WeChat user-info response into a ChatRoomMessage when openid is present, and returns 0.
 * Otherwise it returns errcode, or 103 when JSON parsing fails or errcode is missing.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.ChatRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatUserInfoParser extends BaseParser {

    private final String keyOpenId = "openid";
    private final String keyNickname = "nickname";
    private final String keySex = "sex";
    private final String keyProvince = "province";
    private final String keyCity = "city";
    private final String keyCountry = "country";
    private final String keyHeadImgUrl = "headimgurl";
    private final String keyPrivilege = "privilege";
    private final String keyUnionId = "unionid";
    private final String keyErrCode = "errcode";
    private final String keyAccessToken = "access_token";
    public ChatRoomMessage userInfo;

	public void release() {
	}

    @Override
    public long parse(String jsonStr) {
        // 0 means success; the presence of openid decides, not a code field.
        long tag = 0;
        // Logs only the length of the response.
        DebugLog.debug("WeChatUserInfoParser", "=======> WeChatUserInfoParser jsonstr length = " + (jsonStr == null ? 0 : jsonStr.length()));
        try {
            json = new JSONObject(jsonStr);

            if (json.has(keyOpenId)) {
                userInfo = new ChatRoomMessage();
                userInfo.uid = getString3(keyOpenId);
                userInfo.nickname = getString3(keyNickname);
                // Collapses sex to two values: 0 stays 0, and any other value, e.g. 2, becomes 1.
                userInfo.sex = getInt2(keySex)==0?0:1;
                userInfo.headUrl = getString3(keyHeadImgUrl);
                userInfo.unionId = getString3(keyUnionId);
                userInfo.accessToken = getString3(keyAccessToken);
                // token duplicates accessToken, as in the login parser.
                userInfo.token = getString3(keyAccessToken);
            } else {
                tag = json.getInt(keyErrCode);
            }

        } catch (JSONException e) {
            // Only JSONException is caught, so other runtime exceptions reach the caller.
            tag = 103;
            e.printStackTrace();
        }

        return tag;
    }

}
