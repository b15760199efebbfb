/*
 * Parses the actorInfo field, a string holding a JSON object, into the UserInfo2 owner, building
 * two portrait URLs from the path prefix. Any exception is caught and printed.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.UserInfo2;

import org.json.JSONObject;

public class ProgRoomOwnerParser extends JsonBean {

    private final String tag = "ProgRoomOwnerParser";

    private final String userIdKey = "userId";
    private final String nicknameKey = "nickname";
    private final String portraitKey = "portrait";
    private final String pathPrefixKey = "pathPrefix";
    private final String posterPathKey = "poster_path_1280";

    /**
     * Stays null unless actorInfo is a non-empty string.
     */
    public UserInfo2 owner;

    public ProgRoomOwnerParser(JSONObject object) {
        super(object);
    }

    @Override
    public void parse() {
        String content = json.optString("actorInfo");
        if(!TextUtils.isEmpty(content)) {
            try {
                JSONObject actor = new JSONObject(content);
                owner = new UserInfo2();
                // userId is stored with setBirthday and nickname with setCountry.
                owner.setBirthday(actor.optInt(userIdKey));
                owner.setCountry(actor.optString(nicknameKey));
                String pathPrefix = null;
                if (actor.has(pathPrefixKey)){
                    pathPrefix = actor.optString(pathPrefixKey);
                }

                if (actor.has(portraitKey) && actor.optString(portraitKey) != null) {
                    // Example: prefix "/p/" and portrait "a.jpg" give location "/p/a.jpg!60" and
                    // notice "/p/a.jpg!640". A missing or empty prefix uses the fixed default base
                    // instead.
                    owner.setLocation((TextUtils.isEmpty(pathPrefix) ? "http://res.cdn.example/media" : pathPrefix) + actor.optString(portraitKey) + "!60");
                    if (owner.getLocation() != null) {
                        owner.setNotice(owner.getLocation().replace("!60", "!640"));
                    }
                }

                if (actor.has(posterPathKey) && actor.optString(posterPathKey) != null) {
                    owner.setTag(actor.optString(posterPathKey));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
