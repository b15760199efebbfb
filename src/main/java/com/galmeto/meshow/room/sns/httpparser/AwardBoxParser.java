/*
 * Reads a treasure-box award response into a RoomConfig, with its award list held as ItemInfo
 * entries. parse records TagCode through setCode and stops when it is non-zero. Otherwise it fills
 * a fresh RoomConfig from top-level fields, and it passes the "awardInfos" text to
 * parseAwardInfos. Each award's fields are stored in general-purpose ItemInfo slots.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;
import android.util.Log;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.ItemInfo;
import com.galmeto.kkcommon.struct.RoomConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝箱奖励信息的解析类
 */
public class AwardBoxParser extends BaseParser {

    public final String logTag = AwardBoxParser.class.getSimpleName();

    /**
     * Stays null until a parse gets past the TagCode check; a non-zero TagCode leaves the previous
     * value in place.
     */
    private RoomConfig boxInfo;

    public RoomConfig getBoxInfo() {
        return boxInfo;
    }

    @Override
    public long parse(String jsonString) {
        long code = -1;
        Log.i(logTag, "http jsonStr->" + jsonString);
        try {
            json = new JSONObject(jsonString);
            String currTag;
            // Without a TagCode, parsing still goes on but code stays -1, so the caller gets -1
            // even though boxInfo is filled.
            if (json.has("TagCode") && (currTag = json.getString("TagCode")) != null) {
                code = Long.parseLong(currTag);
                setCode(code);
                if (code != 0) {
                    return code;
                }
            }
            boxInfo = new RoomConfig();

            // enabled depends only on whether "isHasAward" is present, not on its value; the same
            // key's int goes into total, which is 0 when the key is missing.
            if (json.has("isHasAward")) {
                boxInfo.setEnabled(false);
            } else {
                boxInfo.setEnabled(true);
            }
            boxInfo.setIndex(json.optInt("boxType"));
            boxInfo.setUrl(json.optString("boxName"));
            boxInfo.setTotal(json.optInt("isHasAward"));
            boxInfo.setVersion(json.optLong("totalValue"));

            // optString gives "" for a missing key, so that case takes the else branch and yields
            // an empty list.
            String array = json.optString("awardInfos");
            if (array != null && !TextUtils.isEmpty(array)) {
                boxInfo.setItems(parseAwardInfos(array));
            } else {
                boxInfo.setItems(new ArrayList<ItemInfo>());
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        }
        return code;
    }

    /**
     * Elements are cast straight to JSONObject. A JSONException partway through returns the awards
     * parsed before it, while a non-object element throws outside this catch and reaches the catch
     * in parse, which returns -1.
     */
    private List<ItemInfo> parseAwardInfos(String infos) {
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        if (infos == null || TextUtils.isEmpty(infos)) {
            return items;
        }

        try {
            JSONArray array = new JSONArray(infos);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                ItemInfo info = new ItemInfo();
                // Slot mapping readers must follow: priority holds awardType, count holds awardId,
                // score holds amount, rank holds value, and content holds unit.
                info.setPriority(object.optInt("awardType"));
                info.setName(object.optString("name"));
                info.setCount(object.optInt("awardId"));
                info.setScore(object.optInt("amount"));
                info.setRank(object.optInt("value"));
                info.setIcon(object.optString("iconUrl"));
                info.setContent(object.optString("unit"));
                items.add(info);
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
