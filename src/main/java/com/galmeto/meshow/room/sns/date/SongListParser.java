/*
 * Turns the songList field, a JSON array held as text, into RoomTag entries, reusing RoomTag's
 * setters as slots for song data. parse appends one entry per song that has a non-empty songId, in
 * array order, and getSongs returns that list; resultCode is set to -1 at the start and again on
 * failure.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.meshow.room.struct.RoomTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongListParser extends JsonBean {

    private final String songListKey = "songList";
    //data
    private ArrayList<RoomTag> songs;
    public long resultCode;

    public SongListParser(JSONObject jsonObject) {
        super(jsonObject);
        songs = new ArrayList<RoomTag>();
    }

    public ArrayList<RoomTag> getSongs() {
        return songs;
    }
    
    public void parse() {
        resultCode = -1;
        JSONArray tmpJsonArray;
        try {
            String tmpString = null;
            if (json.has(songListKey)) {
                tmpString = json.getString(songListKey);
                tmpJsonArray = new JSONArray(tmpString);
                if (tmpJsonArray.length() > 0) {
                    for (int i = 0; i < tmpJsonArray.length(); i++) {
                        // Each element must be a JSON object; any exception stops the loop and
                        // keeps the songs added before it.
                        JSONObject jsonObject = (JSONObject)tmpJsonArray.get(i);
                        RoomTag tmpRoomTag = new RoomTag();
                        // songId goes into key, singer into label, price into timestamp and
                        // songName into color; any code reading these entries must use this
                        // mapping.
                        if (jsonObject.has("songId")) {
                            tmpRoomTag.setKey(jsonObject.getString("songId"));
                        }
                        if (jsonObject.has("singer")) {
                            tmpRoomTag.setLabel(jsonObject.getString("singer"));
                        }

                        if (jsonObject.has("price")) {
                            tmpRoomTag.setTimestamp(jsonObject.getLong("price"));
                        }
                        if (jsonObject.has("songName")) {
                            tmpRoomTag.setColor(jsonObject.getString("songName"));
                        }
                        // A song whose key is null or empty after the copies above is skipped.
                        if (!TextUtils.isEmpty(tmpRoomTag.getKey())) {
                            songs.add(tmpRoomTag);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            resultCode = -1;
        }
    }

}
