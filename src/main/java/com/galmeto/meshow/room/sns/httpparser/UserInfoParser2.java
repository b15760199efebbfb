/*
 * Reads the signed-in user's profile and pushes parts of it into shared state. User id, area and
 * city go to AppSettings; a visitor id, name and show flag go to ConfigMap. A non-zero status
 * removes those three visitor entries and returns at once. identityList grows across calls until
 * reset.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.ChatKeys;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.IdentityInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoParser2 extends BaseParser {
    public long userId;

    public String nickname;

    public boolean canInvite;

    /**
     * Set true when the server area replaces the stored one; parse never sets it back to false.
     */
    public boolean areaChanged;

    /**
     * Holds the whole response text, kept only when the status is 0.
     */
    public String rawJson;
    public ArrayList<IdentityInfo> identityList = new ArrayList<IdentityInfo>();

    public UserInfoParser2() {
    }

    @Override
    public long parse(String jsonString) {
        long tag = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String strTagCode = json.getString("TagCode");
                tag = (strTagCode != null ? Long.parseLong(strTagCode) : -1);
                if (tag != 0) {

                    ConfigMap.getInstance().removeValue(ChatKeys.VisitorKeys.VISITOR_ID);
                    ConfigMap.getInstance().removeValue(ChatKeys.VisitorKeys.VISITOR_NAME);
                    ConfigMap.getInstance().removeValue(ChatKeys.VisitorKeys.CAN_SHOW_VISITOR);
                    return tag;
                }
                rawJson = jsonString;

            } else {
                // With no TagCode the profile is still applied to settings, but the call reports
                // -1.
                tag = -1;
            }

            if (json.has("userId")) {
                userId = getLong("userId");
                DebugLog.info("TAG","userId=" + userId);
                if (userId > 0) {
                    AppSettings.getInstance().setUserId(userId);
                }
            }
            int area = json.optInt("area", -1);
            // The server area is applied only if it is present, the user has not picked an area,
            // and it differs from the stored one. For example, area 3 against a stored 5 sets 3
            // and areaChanged.
            if (area != -1 && !AppSettings.getInstance().isAreaSelected() && area != AppSettings.getInstance().getAreaId()) {
                AppSettings.getInstance().setAreaId(area);
                areaChanged = true;
            }
            final int cityId = getInt("city");
            DebugLog.info("UserIdParser", "setCityId " + cityId);
            AppSettings.getInstance().setCityId(cityId);
            // Failures in the visitor block are swallowed, so the rest of the profile is still
            // read.
            try {
                String visitorId = ConfigMap.getInstance().getValue(ChatKeys.VisitorKeys.VISITOR_ID);
                // Visitor entries are rewritten only when the stored id differs from this user.
                // With no userId, the previous value is used, which is 0 on a new parser.
                if (TextUtils.isEmpty(visitorId) || !visitorId.equals("" + userId)) {
                    ConfigMap.getInstance().saveValue(ChatKeys.VisitorKeys.VISITOR_ID, "" + userId);
                    String visitorName = json.optString("nickname");
                    if (TextUtils.isEmpty(visitorName)) {
                        // The fallback name is a resource string plus the last five digits of the
                        // clock; a time ending in 1234567 gives the suffix 34567.
                        visitorName = ResUtil.getString("kk_android_name_prev") + System.currentTimeMillis() % 100000;
                    }
                    ConfigMap.getInstance().saveValue(ChatKeys.VisitorKeys.VISITOR_NAME, visitorName);
                    ConfigMap.getInstance().saveValue(ChatKeys.VisitorKeys.CAN_SHOW_VISITOR, "" + true);
                }
            } catch (Exception e) {

            }

            canInvite = getInt("canInvite") == 1;
            nickname = getString("nickname");
            if (json.has("identityList")){
                JSONArray identityListArray =  json.getJSONArray("identityList");
                for ( int i = 0 ; i <  identityListArray.length() ; i++){
                    // A non-object entry fails this cast, which jumps to the outer catch with -1
                    // and skips later entries.
                    JSONObject identity = (JSONObject) identityListArray.get(i);
                    if ( identity != null  ) {
                        IdentityInfo vo = new IdentityInfo();
                        vo.identity = readInt(identity,"identity");
                        vo.portrait = readString(identity,"portrait");
                        vo.carId = readInt(identity,"carId");
                        vo.carName = readString(identity,"carName");
                        vo.carLastDay = readInt(identity,"carLastDay");
                        vo.showMoney = readInt(identity,"showMoney");
                        vo.propId = readInt(identity,"propId");
                        vo.propLastDay = readInt(identity,"propLastDay");
                        vo.title = readString(identity,"title");
                        identityList.add(vo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag = -1;
        }

        return tag;
    }

    /**
     * Clears identityList and json but leaves the scalar fields and areaChanged.
     */
    public void reset() {
        if (identityList != null){
            identityList.clear();
        }
        json = null;
    }
}
