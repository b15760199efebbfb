/*
 * Parses a game list response: on TagCode 0, each entry of games becomes a RoomInfo3 with its id,
 * name, icon, URL, type, state and help fields, plus an image height computed from the screen
 * width. The entries are appended to the public games list.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameListParser extends BaseParser {

    @Override
    public long parse(String jasonStr) {
        long tag = -1;
        try {
            JSONObject json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
            }
            if (tag == 0) {
                // getJSONArray throws when games is missing; the broad catch swallows this, so the
                // call returns 0 with no new entries.
                JSONArray gamesJson = json.getJSONArray("games");
                if (gamesJson != null && gamesJson.length() > 0) {
                    for (int i = 0; i < gamesJson.length(); i++) {
                        JSONObject gameJson = gamesJson.getJSONObject(i);
                        RoomInfo3 gameInfo = new RoomInfo3();
                        gameInfo.gameId = gameJson.optLong("gameId");
                        gameInfo.gameName = gameJson.optString("gameName");
                        gameInfo.gameIcon = gameJson.optString("gameIcon");
                        gameInfo.gameUrl = gameJson.optString("gameUrl");
                        gameInfo.type = gameJson.optInt("type");
                        gameInfo.state = gameJson.optInt("state");
                        gameInfo.helpIcon = gameJson.optString("helpIcon");
                        gameInfo.helpUrl = gameJson.optString("helpUrl");
                        gameInfo.helpTitle = gameJson.optString("helpTitle");

                        // 图片高度按屏幕宽度的 495/750 计算
                        gameInfo.imageHeight = CommonUtil.pxToDp((float) (AppConfig.screenWidth * 495 / 750));
                        // games is never cleared, so repeated parse calls on one instance keep
                        // appending.
                        games.add(gameInfo);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    public List<RoomInfo3> games = new ArrayList<RoomInfo3>();
}
