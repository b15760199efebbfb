/*
 * Static helpers that map one user JSON object to a TimelineItem for room lists, or to a
 * TimedStats for auction lists. parseUser copies the flat fields, then unpacks the nested values
 * held as strings: the prop list, two medal lists that are merged, and the validId card.
 * parseAuctionUser maps the bid values into the timestamp fields of TimedStats.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.TimedStats;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoParser {
	
    public static TimelineItem parseUser(JSONObject jsonObj) {
        // null is returned only for null input; otherwise an item is always returned.
        TimelineItem user = null;
        if (jsonObj != null) {
            user = new TimelineItem();
            
            // An exception partway through is logged and the partly filled item is still returned,
            // with the fields after the failure left unset.
            try {
                user.setUserId(jsonObj.optLong("userId"));
                user.setNickname(jsonObj.optString("nickname"));
                user.setPortrait(jsonObj.optString("portrait"));
                user.setGender(jsonObj.optInt("gender"));
                user.actorLevel = jsonObj.optInt("actorLevel");
                user.setActorTag(jsonObj.optInt("actorTag"));
                user.setRichLevel(jsonObj.optInt("richLevel"));
                // isMys and isTalking are 0 or 1 integers; only an exact 1 becomes true.
                user.setMys(jsonObj.optInt("isMys") == 1);
                user.platform = jsonObj.optInt("platform");
                // Read with optInt: the charm value is capped to int range before being
                // widened to long.
                user.setCharmValue((long)jsonObj.optInt("charmValue"));
                user.setRichValue(jsonObj.optInt("richValue"));
                user.audioState = jsonObj.optInt("audioState");
                user.weekRichValue = jsonObj.optLong("weekRichValue");
                // position is set only when the key exists, so otherwise the TimelineItem default
                // is kept.
                if (jsonObj.has("position")) {
                    user.position = jsonObj.optInt("position");
                }

                String strPropList = jsonObj.optString("propList");
                if (!TextUtils.isEmpty(strPropList)) {
			        user.setPropCode(RoomCommonUtils.getCodeFromArray(new JSONArray(strPropList)));
                }
                
                // Both medal sources are merged. For example, 2 medals in userMedal and 3 in
                // userMedalList give a list of 5, in that order, and the list is set only if at
                // least one source was non-empty.
                ArrayList<UserMedal> medal = null;
                String strMedal = jsonObj.optString("userMedal");
                if (!TextUtils.isEmpty(strMedal)) {
                	medal = ResponseParser.parseMedalList(strMedal);
                }
                strMedal = jsonObj.optString("userMedalList");
                if (!TextUtils.isEmpty(strMedal)) {
                	if(medal == null){
                		medal = ResponseParser.parseMedalList(strMedal);
                	}else{
                		medal.addAll(ResponseParser.parseMedalList(strMedal));
                	}
                }
                if (medal != null) {
                	user.setMedalList(medal);
                }
				user.identity = jsonObj.optInt("identity");
                
                // valid card
                String strValidId = jsonObj.optString("validId");
                if (!TextUtils.isEmpty(strValidId)) {
                    // validId is a nested JSON object held as a string, and its inner keys take
                    // optInt and optString defaults when missing.
                    JSONObject obj = new JSONObject(strValidId);
                    user.validId = obj.optInt("id");
                    user.validIdType = obj.optInt("idType");
                    user.validNewIdType = obj.optInt("newIdType");
                    user.validIsLight = obj.optInt("isLight");
                    user.validBackIcon = obj.optString("backIcon");
                    user.validIconType = obj.optInt("iconType");
                }
                
                int liveState = jsonObj.optInt("liveState");
                user.setLiveState(liveState);
                
                // 正在讲话
                if (jsonObj.optInt("isTalking") == 1) {
                    user.talking = true;
                } else {
                    user.talking = false;
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }
    
    /**
     * Returns null only for null input. Auction fields reuse the timestamp slots: price goes to
     * createTime, step to updateTime3, time to expireTime2 and availableTime to lastSeenTime. No
     * try block is needed because the opt readers do not throw on missing keys.
     */
    public static TimedStats parseAuctionUser(JSONObject jsonObj) {
        TimedStats user = null;
        if (jsonObj != null) {
            user = new TimedStats();
            
            user.setUserId(jsonObj.optLong("userId"));
            user.setNickname(jsonObj.optString("nickname"));
            user.createTime = jsonObj.optLong("price");
            user.updateTime3 = jsonObj.optLong("step");
            user.expireTime2 = jsonObj.optLong("time");
            user.lastSeenTime = jsonObj.optLong("availableTime");
            if (jsonObj.has("position")) {
                user.position = jsonObj.optInt("position");
            }
        }
        return user;
    }
    
}
