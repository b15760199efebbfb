/*
 * HTTP task whose response text is parsed by a fresh MicTemplateParser, with the typed parser
 * passed to the given callback.
 */
package com.galmeto.meshow.room.onmic.req;

import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;

public class MicTemplateRequest extends HttpTask {
    @Override
    public BaseParser createResult() {
        // Delegates to newParser, so each call gets a new parser with no leftover tempBean.
        return newParser();
    }

    public MicTemplateRequest(ResultCallback<MicTemplateParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        // The fixed address goes through ServerUrlEnv.applyServerAddress before use.
        return ServerUrlEnv.applyServerAddress("http://cdn.example/share/download/app_templates_onmic.json");
    }

    public MicTemplateParser newParser() {
        return new MicTemplateParser();
    }
    @Override
    public int getId() {
        // Every instance returns this same constant id.
        return 999900001;
    }

}
