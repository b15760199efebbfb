/*
 * Turns a list response into RoomNode entries, one per element of the "rooms" array, kept in a
 * reused list that getActors hands out. parse reads TagCode first and returns it at once when it
 * is non-zero; otherwise it reads "rooms" and "pathPrefix" and copies each room's fields that are
 * present into a new RoomNode. Image paths are joined to the shared path prefix, and the city id
 * is turned into a region name through CommonUtil. A JSON error ends parsing with whatever rooms
 * were already added.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.util.Log;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActorListParser extends BaseParser {

    private final String logTag = "OneToOneActorListParser";
    private final String roomsKey = "rooms";

    private final String pathPrefixKey = "pathPrefix";
    private final String userIdKey = "userId";
    private final String nicknameKey = "nickname";
    private final String actorLevelKey = "actorLevel";
    private final String richLevelKey = "richLevel";
    private final String genderKey = "gender";
    private final String cityIdKey = "cityId";
    private final String priceKey = "price";
    private final String liveStreamKey = "liveStream";
    private final String prefixKey = "pathPrefix";

    private final String portraitOriginalKey = "portrait_path_original";
    private final String portrait48Key = "portrait_path_48";
    private final String portrait128Key = "portrait_path_128";
    private final String portrait208Key = "portrait_path_208";
    private final String portrait256Key = "portrait_path_256";
    private final String portrait272Key = "portrait_path_272";
    private final String portrait1280Key = "portrait_path_1280";
    private final String portrait400Key = "portrait_path_400";
    private final String portrait756Key = "portrait_path_756";

    private final String posterOriginalKey = "poster_path_original";
    private final String poster1280Key = "poster_path_1280";
    private final String poster290Key = "poster_path_290";
    private final String poster272Key = "poster_path_272";
    private final String poster256Key = "poster_path_256";
    private final String poster208Key = "poster_path_208";
    private final String poster131Key = "poster_path_131";
    private final String poster128Key = "poster_path_128";
    private final String poster400Key = "poster_path_400";
    private final String poster756Key = "poster_path_756";
    private final String poster300Key = "poster_path_300";

    /**
     * The same list instance is returned by getActors, so a later parse clears a list that a
     * caller may still hold.
     */
    private ArrayList<RoomNode> actors;

    public ArrayList<RoomNode> getActors() {
        return actors;
    }

    public ActorListParser() {
        actors = new ArrayList<RoomNode>();
    }

    @Override
    public long parse(String jsonString) {
        Log.i(logTag, "jsonStr->" + jsonString);
        long code = -1;
        // Cleared first so each call replaces, rather than extends, the previous result; an early
        // return on a non-zero TagCode therefore leaves the list empty.
        actors.clear();
        try {
            json = new JSONObject(jsonString);
            // When TagCode is absent nothing is read, and the method falls through to getCode().
            if (json.has("TagCode")) {
                String tmpCode = json.getString("TagCode");
                if (tmpCode != null) {
                    code = Long.parseLong(tmpCode);
                }
                if (code != 0) {
                    return code;
                }

                // getString throws JSONException when "rooms" or "pathPrefix" is absent, which
                // sends control to the catch before any actor is added.
                String rooms = json.getString(roomsKey);
                String pathPrefix = null;
                pathPrefix = json.getString(pathPrefixKey);

                JSONArray roomsArray = new JSONArray(rooms);

                // An exception on one element stops the loop; the elements before it stay in
                // actors.
                for (int i = 0; i < roomsArray.length(); i++) {
                    JSONObject roomJson = roomsArray.getJSONObject(i);
                    RoomNode roomNode = new RoomNode();
                    if (roomJson.has(userIdKey)) {
                        roomNode.userId = roomJson.getLong(userIdKey);
                        // roomId is given the same value as userId.
                        roomNode.roomId = roomNode.userId;
                    }
                    if (roomJson.has(genderKey)) {
                        roomNode.sex = roomJson.getInt(genderKey);
                    }
                    if (roomJson.has(actorLevelKey)) {
                        roomNode.actorLevel = roomJson.getInt(actorLevelKey);
                    }
                    if (roomJson.has(richLevelKey)) {
                        roomNode.richLevel = roomJson.getInt(richLevelKey);
                    }
                    // URLs are built by plain concatenation, e.g. prefix "p/" and path "a.jpg"
                    // give "p/a.jpg". The small thumbnail uses the original-size portrait and the
                    // big one uses the 1280 size.
                    if (roomJson.has(portraitOriginalKey)) {
                        roomNode.roomThumbSmall = pathPrefix
                                + roomJson.getString(portraitOriginalKey);
                    }
                    if (roomJson.has(portrait1280Key) ) {
                        roomNode.roomThumbBig = pathPrefix
                                + roomJson.getString(portrait1280Key);
                    }
                    if (roomJson.has(cityIdKey)) {
                        roomNode.cityName = CommonUtil.getRegionName(KKCommonApplication.getInstance(), roomJson.getInt(cityIdKey), false);
                    }
                    if (roomJson.has(nicknameKey)) {
                        roomNode.nickName = roomJson.getString(nicknameKey);
                    }
                    if (roomJson.has(liveStreamKey)) {
                        roomNode.liveStream = roomJson.getString(liveStreamKey);
                    }
                    if (roomJson.has(priceKey)) {
                        roomNode.price = roomJson.getInt(priceKey);
                    }
                    actors.add(roomNode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After the loop, or after a JSON error, the value returned comes from the base class's
        // getCode(), not from the local TagCode value; only a non-zero TagCode is returned
        // directly.
        code = getCode();
        return code;
    }

}
