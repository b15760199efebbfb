/*
 * Builds a flat list of GameInfo from a response holding two arrays, "gameList" and
 * "miniGameList". parse passes every entry of the first array to parseGameArray, then asks it for
 * just the first kept entry of the second, and all of them are appended to the shared games list.
 * parseGameArray uses the currentGame field as its working object. When the mini-game array is
 * blank or empty, an empty GameInfo is appended in its place. The code returned by the last array
 * parse replaces the TagCode.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.ChannelType;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.GameInfo;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for game list
 */
public class GameListParser2 extends BaseParser {
    private final static String TAG = GameListParser2.class.getSimpleName();

    /**
     * Working object for the entry being read; it only means something inside parseGameArray's
     * loop.
     */
    private GameInfo currentGame;
    /**
     * Created once in the constructor and never cleared here, so games accumulate across parse
     * calls on the same instance.
     */
    public List<GameInfo> games;

    public GameListParser2() {
        games = new ArrayList<GameInfo>();
        currentGame = null;
    }

    @Override
    public long parse(String jsonStr) {
        DebugLog.info(TAG, "jsonStr->" + jsonStr);
        long TagCode = -1L;

        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String resTag = json.getString("TagCode");
                if (resTag != null) {
                    TagCode = Long.parseLong(resTag);
                }
                if (TagCode == 0L) {
                    // getString throws when the key is missing, which ends the parse with -1
                    // before the mini-game list is read.
                    String gameList = json.getString("gameList");
                    if (!TextUtils.isEmpty(gameList)) {
                        JSONArray jsonArray = new JSONArray(gameList);
                        // When the mini-game array has entries, its parse result below replaces
                        // this one.
                        TagCode = parseGameArray(jsonArray, false);
                    }

                    // A blank value goes to the else branch, which adds a placeholder GameInfo.
                    String miniGameList = json.getString("miniGameList");
                    if (!TextUtils.isEmpty(miniGameList)) {
                        JSONArray jsonArray = new JSONArray(miniGameList);
                        // The length test chooses between taking the first mini-game and adding an
                        // empty placeholder.
                        if(jsonArray != null && jsonArray.length() > 0)
                            TagCode = parseGameArray(jsonArray, true);
                            else
                            games.add(new GameInfo());
                    } else {
                        games.add(new GameInfo());
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            TagCode = -1L;
        }
        return TagCode;
    }

    /**
     * Appends games from one array and returns 0, or -1 if an entry throws outside the guarded
     * gameId read. With onlyFirst true it stops after the first entry that is actually added, so a
     * skipped entry lets the next one be taken. Example: on the matching channel, a mini-game
     * array [gameId 40, gameId 7] yields only game 7.
     */
    private long parseGameArray(JSONArray gameArray, boolean onlyFirst) {
        long tag = 0;
        try {
            for (int i = 0; i < gameArray.length(); i++) {
                currentGame = new GameInfo();
                JSONObject jsonOptools = (JSONObject) gameArray.get(i);
                if (jsonOptools.has("gameId")) {
                    try {
                        currentGame.gameId = jsonOptools.getInt("gameId");
                        // On the channel matched by this check, game 40 is dropped. The continue
                        // skips both the add and the onlyFirst break.
                        if (ChannelType.CHANNEL_OPPO_70152.matchesChannelId(CommonSettings.getInstance().getAppChannel()) && currentGame.gameId == 40) {
                            continue;
                        }
                    } catch (Exception e) {
                        // A gameId that is not an integer is only logged; the entry keeps its
                        // default id and is still added.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                if (jsonOptools.has("gameType")) {
                    // Unlike gameId, these reads have no guard of their own. One badly typed field
                    // ends the whole array with -1, and earlier entries stay in games.
                    currentGame.gameType = jsonOptools.getInt("gameType");
                }
                if (jsonOptools.has("gameName")) {
                    currentGame.gameName = jsonOptools.getString("gameName");
                }
                if (jsonOptools.has("gameTitle")) {
                    currentGame.gameTitle = jsonOptools.getString("gameTitle");
                }
                if (jsonOptools.has("gameDesc")) {
                    currentGame.gameDesc = jsonOptools.getString("gameDesc");
                }
                if (jsonOptools.has("gameIcon")) {
                    currentGame.gameIcon = jsonOptools.getString("gameIcon");
                }
                if (jsonOptools.has("isHot")) {
                    currentGame.isHot = jsonOptools.getInt("isHot");
                }
                if (jsonOptools.has("gameUrl")) {
                    currentGame.gameUrl = jsonOptools.getString("gameUrl");
                }
                if (jsonOptools.has("startPackName")) {
                    currentGame.startPackName = jsonOptools.getString("startPackName");
                }
                if (jsonOptools.has("startClass")) {
                    currentGame.startClass = jsonOptools.getString("startClass");
                }
                // 游戏包大小
                if (jsonOptools.has("apkSize")) {
                    currentGame.apkSize = jsonOptools.getString("apkSize");
                }
                // 游戏等级限制
                if (jsonOptools.has("enterLevelLimit")) {
                    currentGame.enterLevelLimit = jsonOptools
                            .getString("enterLevelLimit");
                }
                // 游戏Vip等级限制
                if (jsonOptools.has("enterVipLimit")) {
                    currentGame.enterVipLimit = jsonOptools
                            .getString("enterVipLimit");
                }
                // 等级ICON信息
                if (jsonOptools.has("vipIconUrl")) {
                    currentGame.vipIconUrl = jsonOptools
                            .getString("vipIconUrl");
                }
                // 是否最新
                if (jsonOptools.has("isNew")) {
                    currentGame.isNew = jsonOptools
                            .getInt("isNew");
                }

                if (jsonOptools.has("playersInGame")){
                    currentGame.playersInGame = jsonOptools
                            .getInt("playersInGame");
                }

                // Added only after every field is read, so an entry that fails part-way is left
                // out.
                games.add(currentGame);

                if (onlyFirst) {
                    break;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            tag = -1L;
        }
        return tag;
    }
}
