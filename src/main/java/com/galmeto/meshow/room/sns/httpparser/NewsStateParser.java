/*
 * Reads a list of news id and state pairs into CoinCounter objects, and getStateMap turns them
 * into a lookup map. parse returns a non-zero TagCode at once, and any exception becomes 103. The
 * state list is shared between the two methods and grows with each parse.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.struct.CoinCounter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取动态当前状态的解析类
 *
 *
 */
public class NewsStateParser extends BaseParser {
    private final String stateArrayKey = "stateArray";
    private final String newsIdKey = "newsId";
    private final String stateKey = "state";

    /**
     * CoinCounter slots are reused: totalCoins holds the news id and count holds its state. The
     * list is never cleared.
     */
    public ArrayList<CoinCounter> states = new ArrayList<CoinCounter>();
    public int successCount = 0;
    public int errorCount = 0;

    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tmpCode = json.getString("TagCode");
                if (tmpCode != null) {
                    code = Long.parseLong(tmpCode);
                }
                if (code != 0) {
                    return code;
                }
                // A missing "stateArray" adds nothing but still returns 0.
                JSONArray stateArray = json.optJSONArray(stateArrayKey);
                if (stateArray != null) {
                    for (int i = 0; i < stateArray.length(); i++) {
                        JSONObject object = stateArray.getJSONObject(i);
                        CoinCounter state = new CoinCounter();
                        state.totalCoins = object.optLong(newsIdKey);
                        state.count = object.optInt(stateKey);
                        states.add(state);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            code = 103;
        }
        return code;
    }

    /**
     * Builds a fresh map from states on each call; a later duplicate id overwrites an earlier one,
     * e.g. (7,1) then (7,2) gives {7=2}.
     */
    public HashMap<Long, Integer> getStateMap() {
    	HashMap<Long, Integer> map = new HashMap<Long, Integer>();
    	for (int i = 0; i < states.size(); i++) {
    		map.put(states.get(i).totalCoins, states.get(i).count);
    	}
    	return map;
    }
}
