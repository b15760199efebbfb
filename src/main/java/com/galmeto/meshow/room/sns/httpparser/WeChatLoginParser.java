/*
 * Reads a WeChat access-token response into a ChatRoomMessage used as the login entity. A response
 * with access_token yields 0 and the filled entity. Otherwise the errcode value is returned, and a
 * JSON error, including a missing errcode, returns 103.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.ChatRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取微信用户授权码后再根据授权码获取access_token、openid
 */

public class WeChatLoginParser extends BaseParser {

    public ChatRoomMessage loginEntity;
    private final String keyAccessToken = "access_token";
    private final String keyExpiresIn = "expires_in";
    private final String keyRefreshToken = "refresh_token";
    private final String keyOpenId = "openid";
    private final String keyScope = "scope";
    private final String keyErrCode = "errcode";
    private final String keyUnionId = "unionid";

	public void release() {
	}

    @Override
    public long parse(String jsonStr) {
		// Only the length is logged, not the payload, which carries tokens.
		DebugLog.debug("WeChatLoginParser", "===051818 WeChatLoginParser jsonStr length = " + (jsonStr == null ? 0 : jsonStr.length()));
        // Starts at 0 because success is marked by the presence of access_token, not by a code
        // field.
        long tag = 0;

        try {
            json = new JSONObject(jsonStr);

            // loginEntity is replaced only on success, so after an error it still holds any
            // earlier result, or null.
            if (json.has(keyAccessToken)) {
                loginEntity = new ChatRoomMessage();
                loginEntity.accessToken = getString3(keyAccessToken);
				loginEntity.expiresIn = getInt2(keyExpiresIn);
				loginEntity.uid = getString3(keyOpenId);
				loginEntity.refreshToken = getString3(keyRefreshToken);
				// This stores the scope value sent in the response.
				loginEntity.scope = getString3(keyScope);
				// token mirrors accessToken, so both fields carry the same value.
				loginEntity.token = getString3(keyAccessToken);
				loginEntity.unionId = getString3(keyUnionId);
				DebugLog.debug("WeChatLoginParser", "WeChatLoginParser entity.uid = " + loginEntity.uid);
				// Logs *** in place of the token.
				DebugLog.debug("WeChatLoginParser", "WeChatLoginParser entity.token = " + (loginEntity.token != null ? "***" : null));
				DebugLog.debug("WeChatLoginParser", "unionId =" + loginEntity.unionId);
			} else {
                tag = json.getInt(keyErrCode);
            }

        } catch (JSONException e) {
            tag = 103;
            e.printStackTrace();
        }
        return tag;
    }

}
