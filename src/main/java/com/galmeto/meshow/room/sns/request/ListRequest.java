/*
 * Requests SnsUrlBuilder2.getListUrl(), which takes no arguments, and reads the reply with a new
 * HotCommentsParser. It is built from a callback alone, with no Context, and extends HttpTask
 * rather than ForegroundHttpTask.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.HotCommentsParser;

public class ListRequest extends HttpTask {

    public ListRequest(ResultCallback<HotCommentsParser> callback) {
        super(callback);
    }

    @Override
    public int getId() {
        return 20006020;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getListUrl();
    }

    @Override
    public BaseParser createResult() {
        return new HotCommentsParser();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
