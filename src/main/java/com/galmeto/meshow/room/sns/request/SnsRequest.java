/*
 * Asks SnsUrlBuilder2.getSettingsUrl and parses the reply with HotNewsParser under a fixed id. It
 * extends plain HttpTask, yet reports itself as foreground and as repeatable.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.HotNewsParser;

public class SnsRequest extends HttpTask {
    public SnsRequest(ResultCallback<HotNewsParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getSettingsUrl();
    }

    @Override
    public BaseParser createResult() {
        // Each call gets its own parser, so separate copies of this request keep their parse state
        // apart.
        return new HotNewsParser();
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    @Override
    public int getId() {
        return 20000402;
    }

    @Override
    public boolean isRepeatable() {
        return true; // the video page's featured topics and the hot page's feeds ask it together, each for itself
    }

}
