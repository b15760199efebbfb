/*
 * Parses speech-recognizer JSON results, where a "ws" array holds entries that each carry a "cw"
 * array of candidates with a word "w" and a score "sc". joinWords concatenates the first candidate
 * of every entry for dictation text. parseBestWord scans every candidate for the single
 * highest-scoring word, and parseCommandCode passes that word to VoiceCommandMap.toCommandCode.
 * Parse errors are printed and swallowed, so callers get whatever text was built before the
 * failure.
 */
package com.galmeto.game.room.speech;

import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonResultParser {
    private static String TAG = "JsonParser";

    /**
     * Example: {"ws":[{"cw":[{"w":"我"}]},{"cw":[{"w":"要"}]}]} yields "我要"; if the third entry
     * lacked "cw", the result would still be "我要".
     */
    public static String joinWords(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret.toString();
    }

    /**
     * When parsing fails the word is "", which matches no phrase and so maps to
     * COMMAND_KEY_CHANGE_ONE.
     */
    public static int parseCommandCode(String json) {
        String word = parseBestWord(json);
        return VoiceCommandMap.toCommandCode(word);
    }

    public static String parseBestWord(String json) {
        DebugLog.error(TAG, json);
        String word = "";

        DebugLog.debug(TAG, "matchtest json = " + json);
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");

            // Starting at 0 means a candidate needs a score above 0 to be picked; when no
            // candidate qualifies, the result is "".
            int bestScore = 0;
            String bestWord = "";
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject obj = items.getJSONObject(j);
                    // A "nomatch" candidate ends the scan at once, even when an earlier candidate
                    // scored higher.
                    if (obj.getString("w").contains("nomatch")) {
                        return "nomatch";
                    } else if (obj.getInt("sc") > bestScore) {
                        //取置信度最高的词
                        bestScore = obj.getInt("sc");
                        bestWord = obj.getString("w");
                    }
                }
            }
            word = bestWord;
            DebugLog.verbose(TAG, "matchtest result = " + word + " 置信度>>>>>>" + bestScore);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return word;
    }

}
