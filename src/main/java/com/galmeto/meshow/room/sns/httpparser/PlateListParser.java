/*
 * Converts the "plateList" array of a successful response into StreamInfo objects appended to
 * plates, storing each plate's fields through StreamInfo setters whose names differ from the JSON
 * keys. Only types 1 to 3 are kept. Type 3 plates carry the first ad from their "result" array.
 * Other plates whose source is CDN_HAVE carry a room list parsed from "result" with the response's
 * path prefix. cdnState and the stored binding market together choose each plate's source. reset
 * empties both lists and sets them to null.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.struct.StreamInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlateListParser extends BaseParser {
    private String logTag = PlateListParser.class.getName();

    private final String keyPlateList = "plateList";
    private final String keyPosition = "position";
    private final String keyType = "type";
    private final String keyCdnState = "cdnState";
    private final String keyResult = "result";
    private final String keyTitle = "title";
    private final String keySubTitle = "subTitle";
    private final String keyId = "id";
    private final String keyRoomTotal = "roomTotal";
    private final String keyCity = "city";
    private final String keyLiveTotal = "liveTotal";

    private final String keyActivityId = "activityId";
    private final String keyTopMobileUrl = "topMobileURL";
    private final String keyActivityUrl = "activityURL";
    private final String keyPathPrefix="pathPrefix";

    /**
     * parse appends to this list without clearing it, so parsing again on the same instance adds
     * to the plates already there.
     */
    public ArrayList<StreamInfo> plates = new ArrayList<StreamInfo>();
    /**
     * Scratch list for type-3 plates. It is cleared before each fill, so it only holds the last ad
     * array read.
     */
    private List<AdInfo> adInfos = new ArrayList<AdInfo>();

    @Override
    public long parse(String jsonStr) {
        DebugLog.info(logTag, "jsonStr->" + jsonStr);
        long tagCode = -1L;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagCodeString = json.getString("TagCode");
                if (tagCodeString != null) {
                    tagCode = Long.parseLong(tagCodeString);
                } else {
                    tagCode = -1;
                }
                if (tagCode == 0L) {
                    // Empty when the key is absent, and passed as it is to the room-list parser.
                    String pathPrefix = "";
                    if (json.has(keyPathPrefix)){
                        pathPrefix=json.getString(keyPathPrefix);
                    }
                    // getJSONArray throws when plateList is missing, so the result is -1 rather
                    // than an empty success.
                    JSONArray platearray = json.getJSONArray(keyPlateList);
                    if (platearray != null && platearray.length() > 0) {
                        for (int i = 0; i < platearray.length(); i++) {
                            JSONObject plateJson = platearray.getJSONObject(i);
                            StreamInfo stream = new StreamInfo();
                            int type = readInt(plateJson, keyType);
                            // A plate with any type outside 1 to 3 is skipped and not added.
                            if (type<=3&&type>=1){
                                // The keys map to setters as follows: position to state, type to
                                // quality, title to cdnUrl, subTitle to apiUrl, id to bitrate,
                                // roomTotal to expireTime, liveTotal to startTime and city to
                                // playUrl.
                                stream.setState(readInt(plateJson, keyPosition));
                                stream.setQuality(type);
                                stream.setCdnUrl(readString(plateJson, keyTitle));
                                stream.setApiUrl(readString(plateJson, keySubTitle));
                                stream.setBitrate(readInt(plateJson, keyId));
                                stream.setExpireTime(readLong(plateJson, keyRoomTotal));
                                stream.setStartTime(readLong(plateJson, keyLiveTotal));
                                stream.setPlayUrl(readString(plateJson, keyCity));

                                // Source choice: 0 gives API and 1 gives CDN_HAVE. 2 gives
                                // CDN_NEED_GET only when the binding market is above 0, otherwise
                                // API. Any other value gives CDN_NEED_GET. Example: cdnState 2
                                // with binding market 0 gives API.
                                int cdnState = readInt(plateJson, keyCdnState);
                                if (cdnState == 0) {
                                    stream.setSource(StreamInfo.StreamSource.API);
                                } else if (cdnState == 1) {
                                    stream.setSource(StreamInfo.StreamSource.CDN_HAVE);
                                } else if (cdnState == 2) {
                                    if (AppSettings.getInstance().getBindingMarket() > 0) {
                                        stream.setSource(StreamInfo.StreamSource.CDN_NEED_GET);
                                    } else {
                                        stream.setSource(StreamInfo.StreamSource.API);
                                    }
                                } else {
                                    stream.setSource(StreamInfo.StreamSource.CDN_NEED_GET);
                                }
                                // Type 3 plates take an ad instead of rooms. A missing or empty
                                // result leaves the ad unset, but the plate is still added.
                                if (type==3){
                                    if (plateJson.has(keyResult)) {
                                        JSONArray resultarray = plateJson.getJSONArray(keyResult);
                                        if (resultarray != null && resultarray.length() > 0) {
                                            adInfos.clear();
                                            for (int j = 0; j < resultarray.length(); j++) {
                                                JSONObject adJson = (JSONObject) resultarray.get(j);
                                                AdInfo adInfo = new AdInfo();
                                                adInfo.activityId = readInt(adJson, keyActivityId);
                                                adInfo.topMobileUrl = readString(adJson, keyTopMobileUrl);
                                                adInfo.activityUrl = readString(adJson, keyActivityUrl);
                                                adInfos.add(adInfo);
                                            }
                                            if (adInfos.size()>0){
                                                // Only the first ad is attached; the rest stay in
                                                // adInfos until the next type-3 plate clears the
                                                // list.
                                                stream.setAdInfo(adInfos.get(0));
                                            }
                                        }
                                    }

                                }else {
                                    // Type 1 and 2 plates whose source is not CDN_HAVE are added
                                    // without rooms.
                                    if (stream.getSource()==StreamInfo.StreamSource.CDN_HAVE){
                                        String resultStr=readString(plateJson, keyResult);
                                        ArrayList<RoomNode> rooms = ResponseParser.parseRoomList(resultStr,pathPrefix);
                                        if (rooms != null && rooms.size() > 0) {
                                            stream.setRooms(rooms);
                                        }else {
                                            // A null or empty room list skips this plate entirely,
                                            // so it never reaches plates.
                                            continue;
                                        }
                                    }
                                }
                                plates.add(stream);
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            tagCode = -1L;
        }
        return tagCode;
    }

    /**
     * Clears both lists before setting them to null, so a caller still holding the plates
     * reference sees an empty list.
     */
    public void reset() {
        json = null;
        if (plates != null) {
            plates.clear();
        }
        plates = null;
        if (adInfos != null) {
            adInfos.clear();
        }
        adInfos = null;
    }

}
