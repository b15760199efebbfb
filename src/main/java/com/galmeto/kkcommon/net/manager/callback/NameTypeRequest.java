/*
 * Sends a type and name to ApiUrls.getResourceUpdateUrl as a foreground task built without a
 * Context, returning the reply through a RawJsonParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RawJsonParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class NameTypeRequest extends ForegroundHttpTask {

    private String name;
    private int type;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public NameTypeRequest(int type, String name, ResultCallback<RawJsonParser> callback) {
        super(callback);
        this.name = name;
        this.type = type;
    }

    @Override
    public String getUrl() {
        // The URL takes type before name, the reverse of how fields are declared.
        return ApiUrls.getResourceUpdateUrl(type, name);
    }

    public RawJsonParser createParser() {
        return new RawJsonParser();
    }

    @Override
    public int getId() {
        return 10004021;
    }
}
