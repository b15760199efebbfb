/*
 * Parses one keyed configuration entry into a BadgeGroup and expands its value, a JSON array
 * stored as a string, into RoomBadge items. On TagCode 0, parse fills key, value, describe and
 * version and then calls parseItems, which builds config.badges. The key decides where each item's
 * resource comes from and whether the locked, unlock and seat fields are read. Items without their
 * own version take the group's version.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.BadgeGroup;
import com.galmeto.kkcommon.struct.RoomBadge;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigInfoParser extends BaseParser {
    private final String logTag = "GetConfigInfoByKeyParser";

    private String keyName = "key";

    private String valueKey = "value";
    private String describeKey = "describe";
    private String versionKey = "version";

    private String idKey = "id";
    private String nameKey = "name";
    private String resourceKey = "resource";
    private String minCoinKey = "minCoin";
    private String maxCoinKey = "maxCoin";
    private String sortKey = "sort";

    private String lockedKey = "locked";
    private String unlockKey = "unlock";
    private String seatKey = "seat";
    private String zipUrlKey = "zipUrl";

    public ConfigInfoParser() {
    }

    @Override
    public long parse(String jasonStr) {
        DebugLog.debug(logTag, "jsonStr:" + jasonStr);
        long tag = -1;
        try {
            json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
                // config is replaced only on success, so after a failed call it still holds the
                // previous result.
                if (tag == 0) {
                    config = new BadgeGroup();
                    config.key = getString3(keyName);
                    config.value = getString3(valueKey);
                    config.describe = getString3(describeKey);
                    config.version = getLong2(versionKey);
                    parseItems();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }

    /**
     * Needs config to be set first. It is public, and each call rebuilds badges from config.value,
     * so running it twice gives the same list rather than duplicates.
     */
    public void parseItems() {
        if (config != null && !TextUtils.isEmpty(config.value)) {
            config.badges = new ArrayList<>();
            try {
                // A malformed string or a non-object element is caught below, which leaves the
                // badges built so far, and parse still returns 0.
                JSONArray itemArray = new JSONArray(config.value);
                if (itemArray != null) {
                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject jItemObject = itemArray.getJSONObject(i);
                        if (jItemObject != null) {
                            RoomBadge item = new RoomBadge();
                            // Every item gets the same key lookup as config.key, read through
                            // getString3 rather than from jItemObject.
                            item.key = getString3(keyName);
                            item.id = jItemObject.optLong(idKey);
                            item.name = jItemObject.optString(nameKey);
                            item.sort = jItemObject.optInt(sortKey);

                            if ("happyPKVideo".equals(getString3(keyName))) {
                                item.resource = jItemObject.optString(zipUrlKey);
                            } else {
                                item.resource = jItemObject.optString(resourceKey);
                            }

                            // When resource is an object, optString yields its JSON text, so the
                            // emptiness check passes and optJSONObject reads its locked, unlock
                            // and seat values. If resource is a plain string, optJSONObject
                            // returns null and those fields are not assigned.
                            if (("friendRoomHat".equals(getString3(keyName)) || ("friendFrame".equals(getString3(keyName)))) && !TextUtils.isEmpty(item.resource)) {
                                JSONObject jsonObject = jItemObject.optJSONObject(resourceKey);
                                if (jsonObject != null) {
                                    item.locked = jsonObject.optString(lockedKey);
                                    item.unlock = jsonObject.optString(unlockKey);
                                    item.seat = jsonObject.optString(seatKey);
                                }
                            }

                            item.minCoin = jItemObject.optLong(minCoinKey);
                            // -1 表示不设上限
                            if (jItemObject.optLong(maxCoinKey) == -1) {
                                item.maxCoin = Long.MAX_VALUE;
                            } else {
                                item.maxCoin = jItemObject.optLong(maxCoinKey);
                            }

                            // has is checked because optLong would turn a missing version into 0;
                            // with a group version of 7 and no item version, the item gets 7.
                            if (jItemObject.has(versionKey)) {
                                item.version = jItemObject.optLong(versionKey);
                            } else {
                                item.version = config.version;
                            }

                            config.badges.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public BadgeGroup config;
}
