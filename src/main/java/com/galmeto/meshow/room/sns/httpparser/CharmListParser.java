/*
 * Turns a charm-rank JSON response into RoomMember entries appended to the public charmList, with
 * resultCode holding the outcome. A nonzero TagCode returns at once, but a missing TagCode leaves
 * resultCode at -1 and still lets the list be read. Each array element becomes one member whose
 * fields are set only for the keys present, and its medals go through ResponseParser. The list is
 * never cleared here, so calling parse twice on one instance appends both results.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CharmListParser extends BaseParser {

    private static final String TAG = CharmListParser.class.getSimpleName();
    public long resultCode;

    private final String charmListKey = "charmList";
    private final String userIdKey = "userId";
    private final String actorLevelKey = "actorLevel";
    private final String richLevelKey = "richLevel";
    private final String charmValueKey = "charmValue";
    private final String nicknameKey = "nickname";
    private final String genderKey = "gender";
    private final String portraitKey = "portrait";
    final String userMedalListKey = "userMedalList";

    public ArrayList<RoomMember> charmList = new ArrayList<RoomMember>();

    @Override
    public long parse(String jsonString) {
        // Reset on each call so a code from an earlier parse never carries into this one.
        resultCode = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                if (tag != null) {
                    resultCode = Long.parseLong(tag);
                }
                if (resultCode != 0) {
                    return resultCode;
                }
            }
            // charm rank entries
            String details = getString(charmListKey);
            // The list arrives through the inherited getString helper as text and is parsed again
            // as its own JSON array; an empty value skips the loop and keeps the TagCode result.
            if (!TextUtils.isEmpty(details)) {
                JSONArray moduleArray = new JSONArray(details);
                for (int i = 0; i < moduleArray.length(); i++) {
                    // A non-object element throws ClassCastException, which the catch turns into
                    // -1, while members added before it stay in charmList.
                    JSONObject temp = (JSONObject) moduleArray.get(i);
                    RoomMember item = new RoomMember();
                    if (temp.has(userIdKey)) {
                        item.setUserId(readLong(temp, userIdKey));
                    }

                    if (temp.has(actorLevelKey)) {
                        item.setActorLevel(readInt(temp, actorLevelKey));
                    }

                    if (temp.has(richLevelKey)) {
                        item.setRichLevel(readInt(temp, richLevelKey));
                    }

                    if (temp.has(charmValueKey)) {
                        item.setCharmValue(readLong(temp, charmValueKey));
                    }

                    if (temp.has(nicknameKey)) {
                        item.setNickname(readString(temp, nicknameKey));
                    }

                    if (temp.has(genderKey)) {
                        item.setGender(readInt(temp, genderKey));
                    }

                    if (temp.has(portraitKey)) {
                        item.setPortrait(readString(temp, portraitKey));
                    }

                    if (temp.has(userMedalListKey)) {
                        String medalListJsonStr = temp.optString(userMedalListKey);
                        // An empty medal string leaves the member's medal list unset.
                        if (!TextUtils.isEmpty(medalListJsonStr))
                            item.setMedalList(ResponseParser.parseMedalList(medalListJsonStr));
                    }

                    charmList.add(item);
                    // Logs the whole accumulated list after each addition, not just the new
                    // member.
                    DebugLog.debug(TAG, "" + charmList);
                }
            }
        } catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
            resultCode = -1;
        }
        return resultCode;
    }
}
