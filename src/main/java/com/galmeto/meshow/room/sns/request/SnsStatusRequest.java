/*
 * Requests SnsUrlBuilder2.getSiteUrl and parses the reply with EmoticonParser. It extends HttpTask
 * rather than ForegroundHttpTask, yet overrides isForeground to return true, and it takes a
 * Context as the foreground requests do.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.EmoticonParser;

public class SnsStatusRequest extends HttpTask {
    public SnsStatusRequest(Context context, ResultCallback<EmoticonParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getSiteUrl();
    }

    @Override
    public BaseParser createResult() {
        // New parser per call; nothing is cached.
        return new EmoticonParser();
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    @Override
    public int getId() {
        return 50002012;
    }

}
