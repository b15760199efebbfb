/*
 * Builds a request with no parameters for the user-token URL and parses the reply into a
 * DanceReadyDataParser. It overrides neither reset nor equals, so both keep the base class
 * behaviour.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.DanceReadyDataParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class LevelTask extends ForegroundHttpTask {
    /**
     * Only the callback goes to the base class; no Context is passed.
     */
    public LevelTask(ResultCallback<DanceReadyDataParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return ApiUrls.getUserTokenUrl();
    }

    @Override
    public BaseParser createResult() {
        // A new parser is made each time, with no createParser() hook.
        return new DanceReadyDataParser();
    }

    @Override
    public int getId() {
        return 51060301;
    }
}
