/*
 * Parses a game list response into GameInfo objects appended to games. parse logs the raw input,
 * checks TagCode, and on 0 reads gameList as a string holding a JSON array, filling each game from
 * whichever keys are present, with pathPrefix added to the icon path. games is never cleared in
 * this class, so repeated parses accumulate.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.GameInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameListParser extends BaseParser {

    private static final String tag = GameListParser.class.getSimpleName();

    public List<GameInfo> games;
    /**
     * Holds the game under construction and, after parse, the last one added; it is only written
     * inside the loop.
     */
    private GameInfo currentGame;

    public GameListParser() {
        games = new ArrayList<>();
        currentGame = null;
    }

    @Override
    public long parse(String jsonStr) {
        DebugLog.info(tag, "jsonStr->" + jsonStr);

        long lTagCode = -1;

        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String retTag = json.getString("TagCode");
                // A non-numeric TagCode throws to the outer catch and gives -1.
                lTagCode = (retTag != null) ? Long.parseLong(retTag) : -1;
                if (lTagCode == 0) {

                    String pathPrefix = json.has("pathPrefix") ? json.getString("pathPrefix") : "";

                    // gameList is required on success: getString throws if it is absent, and parse
                    // returns -1.
                    String gameListStr = json.getString("gameList");
                    if (!TextUtils.isEmpty(gameListStr)) {
                        JSONArray gameListArray = new JSONArray(gameListStr);
                        JSONObject gameObj;
                        for (int i = 0; i < gameListArray.length(); i++) {
                            // A new GameInfo per element, so entries in games never share an
                            // object.
                            currentGame = new GameInfo();
                            gameObj = (JSONObject) gameListArray.get(i);
                            if (gameObj.has("recommendType")) {
                                // Only recommendType has its own catch, so a bad value there skips
                                // just that field while the game is still added.
                                try {
                                    currentGame.setRecommendType(gameObj.getInt("recommendType"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (gameObj.has("roomSource")) {
                                // A wrong type for any other int field throws to the outer catch,
                                // ending the loop with earlier games kept and -1 returned.
                                currentGame.setRoomSource(gameObj.getInt("roomSource"));
                            }

                            if (gameObj.has("type")) {
                                currentGame.setType(gameObj.getInt("type"));
                            }

                            if (gameObj.has("onlineCount")) {
                                currentGame.setOnlineCount(gameObj.getInt("onlineCount"));
                            }

                            if (gameObj.has("supportVersion")) {
                                currentGame.setSupportVersion(gameObj.getInt("supportVersion"));
                            }

                            if (gameObj.has("downloadUrl")) {
                                currentGame.setDownloadUrl(gameObj.getString("downloadUrl"));
                            }

                            if (gameObj.has("name")) {
                                currentGame.setName(gameObj.getString("name"));
                            }

                            if (gameObj.has("icon")) {
                                // With pathPrefix "p/" and icon "g.png" the stored icon is
                                // "p/g.png"; without pathPrefix it is the bare icon path.
                                currentGame.setIcon(pathPrefix + gameObj.getString("icon"));
                            }

                            if (gameObj.has("packageName")) {
                                currentGame.setPackageName(gameObj.getString("packageName"));
                            }

                            if (gameObj.has("startName")) {
                                currentGame.setStartName(gameObj.getString("startName"));
                            }

                            if (gameObj.has("description")) {
                                currentGame.setDescription(gameObj.getString("description"));
                            }


                            games.add(currentGame);

                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            lTagCode = -1;
        }

        return lTagCode;
    }
}
