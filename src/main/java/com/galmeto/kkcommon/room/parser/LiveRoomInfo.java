/*
 * Reads a live room's id, live type, media address and the level5, level7 and level10 addresses
 * from the payload in parse.
 */
package com.galmeto.kkcommon.room.parser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveRoomInfo extends JsonBean {
    private long roomId;
    private int liveType;
    private String mediaAddress;
    /**
     * Filled only by parse and emptied by clearAddressMap; getAddressMap returns this same map.
     */
    private Map<String, String> addressMap = new HashMap<String, String>();

    public LiveRoomInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parse() {
        try {
            if (json.has("roomId"))
                roomId = json.getLong("roomId");
            if (json.has("liveType"))
                liveType = json.getInt("liveType");
            if (json.has("mediaAddress"))
                mediaAddress = json.getString("mediaAddress");
            // The literal text null is treated as no address.
            if ("null".equals(mediaAddress)) {
                mediaAddress = null;
            }
            // addressMap must be a JSON object; any error stops parsing, and the fields read
            // before it are kept.
            if (json.has("addressMap")) {
                JSONObject mapJson = json.getJSONObject("addressMap");
                if (mapJson.has("level5"))
                    addressMap.put("level5", mapJson.getString("level5"));
                if (mapJson.has("level7"))
                    addressMap.put("level7", mapJson.getString("level7"));
                if (mapJson.has("level10"))
                    addressMap.put("level10", mapJson.getString("level10"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMediaAddress() {
        return mediaAddress;
    }

    public Map<String, String> getAddressMap() {
        return addressMap;
    }

    public void clearAddressMap() {
        addressMap.clear();
    }
}
