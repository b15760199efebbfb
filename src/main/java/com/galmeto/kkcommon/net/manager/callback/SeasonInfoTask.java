/*
 * Requests game detail data with no parameters and parses it into CurrentSeasonInfo through a
 * GenericParser. It also gives the base class three response codes through getIgnoredCodes.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;

public class SeasonInfoTask extends ForegroundHttpTask {

    public SeasonInfoTask(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrls.getGameDetailUrl();
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GenericParser<CurrentSeasonInfo> createParser() {
        // The empty braces create an anonymous subclass, so the CurrentSeasonInfo type argument
        // stays recorded in its superclass signature at run time.
        return new GenericParser<CurrentSeasonInfo>() {
        };
    }

    @Override
    public int getId() {
        return 51060401;
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public long[] getIgnoredCodes() {
        // Builds a new array on each call, so a caller that changes it does not affect later
        // calls.
        return new long[]{0, 5106040101L, 5106040102L};
    }
}
