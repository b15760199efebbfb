/*
 * Parses dance game setup data into a NoticeList: the game download URL with a derived music path,
 * the game version, and a music list whose string value is parsed into NoticeMessage entries. It
 * does not read TagCode, so any non-empty string that parses as a JSON object returns 0, and a
 * JSON error returns -1. Callers read the result with getDanceData after parse.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.struct.NoticeList;
import com.galmeto.kkcommon.struct.NoticeMessage;
import com.galmeto.kkcommon.util.DebugLog;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DanceReadyDataParser extends BaseParser {

    private NoticeList danceData;

    private String gameDownloadUrlKey = "gameDownloadUrl";
    private String gameVersionKey = "gameVersion";

    private String musicListKey = "musicList";
    private String musicIdKey = "musicId";
    private String musicNameKey = "musicName";
    private String singerKey = "singer";
    private String musicLengthKey = "musicLength";
    private String versionKey = "version";
    private String downloadUrlKey = "downloadUrl";

    public DanceReadyDataParser() {
    }

    public NoticeList getDanceData() {
        return danceData;
    }

    @Override
    public long parse(String jasonStr) {
        DebugLog.debug("GetDanceReadyDataParser", "jsonStr:" + jasonStr);
        long tag = -1;
        try {
            // Empty input leaves danceData as it was and returns -1.
            if (!StringUtils.isEmpty(jasonStr)) {
                // The new NoticeList is created before the JSON is parsed, so invalid JSON still
                // replaces the previous data with an empty one.
                danceData = new NoticeList();
                json = new JSONObject(jasonStr);
                if (json.has(gameDownloadUrlKey)) {
                    danceData.path = getString3(gameDownloadUrlKey);
                    // musicPath is set only when gameDownloadUrl is present, and it comes from
                    // getDirKey after path has been filled in.
                    danceData.musicPath = danceData.getDirKey();
                }
                if (json.has(gameVersionKey)) {
                    danceData.gameVersion = getInt2(gameVersionKey);
                }
                if (json.has(musicListKey)) {
                    String musicListStr = getString3(musicListKey);
                    if (musicListStr != null) {
                        List<NoticeMessage> musicList = parseMusicList(musicListStr);
                        // parseMusicList never returns null, so notices is created whenever
                        // musicList is present, even when it is empty.
                        if (musicList != null) {
                            danceData.notices = new ArrayList<>();
                            danceData.notices.addAll(musicList);
                        }
                    }
                }
                tag = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }

    /**
     * Parses a JSON array string into NoticeMessage entries; each gets musicId, name, singer,
     * length and version, with the download URL as path. Any exception, such as malformed text or
     * a non-object element, stops the loop and returns the entries parsed so far, so the result is
     * a list, possibly empty, and never null.
     */
    private List<NoticeMessage> parseMusicList(String musicListStr) {
        JSONArray musicListArray;
        JSONObject jsonObject;
        List<NoticeMessage> musicList = new ArrayList<>();
        try {
            musicListArray = new JSONArray(musicListStr);
            int length = musicListArray.length();
            for (int i = 0; i < length; i++) {
                jsonObject = (JSONObject) musicListArray.get(i);
                NoticeMessage dance = new NoticeMessage();
                dance.musicId = readLong(jsonObject, musicIdKey);
                dance.musicName = readString(jsonObject, musicNameKey);
                dance.singer = readString(jsonObject, singerKey);
                dance.musicLength = readInt(jsonObject, musicLengthKey);
                dance.version = readInt(jsonObject, versionKey);
                dance.path = readString(jsonObject, downloadUrlKey);
                musicList.add(dance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicList;
    }
}
