/*
 * Parses a combined response that carries a recommended room list and a nested login result. For a
 * zero TagCode it reads "udpd", the rooms inside the nested recommendation object and "canInvite".
 * It then passes the login text to a separate LoginParser. On a successful nested login, it copies
 * the user info and token into this object and into the AppSettings singleton. release drops
 * everything afterwards.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.AppSettings;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecommendLoginParser extends BaseParser {
    private final String udpdKey = "udpd";
    private final String recommendedListKey = "getRecommendedListResult";
    private final String roomListKey = "roomList";
    private final String loginResultKey = "loginResult";
    private final String userIdKey = "userId";
    private final String tokenKey = "token";
    private final String nicknameKey = "nickname";
    private final String genderKey = "gender";
    private final String portrait128Key = "portrait_path_128";
    private final String cityKey = "city";
    private final String actorLevelKey = "actorLevel";
    private final String richLevelKey = "richLevel";
    private final String moneyKey = "money";
    private final String fansCountKey = "fansCount";
    private final String followCountKey = "followCount";
    private final String richMaxKey = "richMax";
    private final String actorMaxKey = "actorMax";
    private final String phoneNumKey = "phoneNum";
    private final String noPwdKey = "noPwd";
    private final String defPwdKey = "defPwd";
    private final String areaKey = "area";
    private final String couponCountKey = "couponCount";

    public String sessionToken;
    /**
     * Starts as an empty PhotoAlbum and is replaced only when the nested login parses with code 0.
     */
    public PhotoAlbum userInfo;
    public boolean loginFlag;
    public String udpdInfo;
    public ArrayList<RoomNode> recommendedRooms;
    public int canInvite;

    public RecommendLoginParser() {
        userInfo = new PhotoAlbum();
        recommendedRooms = new ArrayList<RoomNode>();
    }

    /**
     * Nulls the list and the fields, so the object must not be parsed or read after this call.
     */
    public void release() {
        recommendedRooms.clear();
        sessionToken = null;
        userInfo = null;
        recommendedRooms = null;
        json = null;
    }

    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tmpCode = json.getString("TagCode");
                if (tmpCode != null) {
                    code = Long.parseLong(tmpCode);
                }
                if (code == 0) {
                    if (json.has(udpdKey)) {
                        udpdInfo = json.getString(udpdKey);
                    }
                    // 推荐的房间列表
                    String recomRooms = getString3(recommendedListKey);
                    // The recommendation is itself an object whose "roomList" text is parsed with
                    // no path prefix; the local json here shadows the field only inside this
                    // block.
                    if (!TextUtils.isEmpty(recomRooms)) {
                        JSONObject json = new JSONObject(recomRooms);
                        if (json.has(roomListKey)) {
                            String rooms = json.getString(roomListKey);
                            if (rooms != null) {
                                recommendedRooms.addAll(ResponseParser.parseRoomList(rooms, null));
                            }
                        }
                    }
                    canInvite = getInt2("canInvite");

                    // A non-zero nested login code changes none of the login fields and does not
                    // alter the value this method returns.
                    String login = getString3(loginResultKey);
                    if (login != null) {
                        LoginParser parser = new LoginParser();
                        long loginCode = parser.parse(login);
                        if (loginCode == 0) {
                            userInfo = parser.loginResult.userInfo;
                            AppSettings.getInstance().setLoginResult(parser.loginResult.userInfo);
                            AppSettings.getInstance().setLoginToken(parser.token);
                            sessionToken = parser.token;
                            loginFlag = parser.enabled;
                        }
                        // Released whatever the nested result, after its values have been copied
                        // out.
                        parser.release();
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are swallowed, so code may be 0 while only the steps before the failure
            // have taken effect.
            e.printStackTrace();
        }
        return code;
    }
}
