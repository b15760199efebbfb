/*
 * Fetches ApiUrls.getUserInfoUrl and parses the reply with FamilyApplyParser, using a ServerCode
 * constant as its id. It extends HttpTask directly and keeps the inherited caching choice.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.net.ServerCode;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FamilyApplyParser;

public class GlobalConfigRequest extends HttpTask {
    @Override
    public String getUrl() {
        return ApiUrls.getUserInfoUrl();
    }

    @Override
    public int getId() {
        return ServerCode.ROOM_ENTER_CODE;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public FamilyApplyParser createParser() {
        return new FamilyApplyParser();
    }

    /**
     * Takes a raw ResultCallback, so the parser type the callback receives is not checked at
     * compile time.
     */
    public GlobalConfigRequest(ResultCallback callback) {
        super(callback);
    }
}
