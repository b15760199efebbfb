/*
 * Requests the topic URL, which takes no parameters, and parses the reply with a new
 * BountyStatsParser. reset returns true, and equality is left to the base class.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.BountyStatsParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class SeasonTask extends ForegroundHttpTask {

    /**
     * Takes the raw ResultCallback type, so the compiler does not tie the callback to
     * BountyStatsParser.
     */
    public SeasonTask(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrls.getTopicUrl();
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public BountyStatsParser createParser() {
        return new BountyStatsParser();
    }

    @Override
    public int getId() {
        return 52050206;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
