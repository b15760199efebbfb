/*
 * Parses a user level JSON object into a MedalInfo holding the level, level value, range bounds
 * and the consume, earn, live and watch values, which getLevelInfo returns after parse. parse
 * returns 0 on success and -1 on failure.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.struct.MedalInfo;

import org.json.JSONObject;

public class UserLevelParser extends BaseParser {

    private final String levelKey = "level";
    private final String levelValueKey = "levelValue";
    private final String minValueKey = "minValue";
    private final String maxValueKey = "maxValue";
    private final String consumKey = "consum";
    private final String earnKey = "earn";
    private final String liveKey = "live";
    private final String watchKey = "watch";

    private MedalInfo levelInfo;

    @Override
    public long parse(String string) {
        try {
            json = new JSONObject(string);
            levelInfo = new MedalInfo();
            levelInfo.setLevel(getIntValue(levelKey));
            levelInfo.setLevelValue(getIntValue(levelValueKey));
            levelInfo.setMinValue(getIntValue(minValueKey));
            levelInfo.setMaxValue(getIntValue(maxValueKey));
            levelInfo.setConsume(getIntValue(consumKey));
            levelInfo.setEarn(getIntValue(earnKey));
            levelInfo.setLive(getIntValue(liveKey));
            levelInfo.setWatch(getIntValue(watchKey));
        } catch (Exception e) {
        	// On failure the result is discarded rather than left half-filled, so getLevelInfo
        	// returns null; ResponseParser stores that null as a node's levelNode.
        	levelInfo = null;
            ThrowableExtension.printStackTrace(e);
            return -1;

        }

        return 0;
    }

    /**
     * Returns null before the first parse call.
     */
    public MedalInfo getLevelInfo() {
        return levelInfo;
    }
}
