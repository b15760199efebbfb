/*
 * Wraps a call that needs a login and is keyed by a string from the caller. The key is passed to
 * SnsUrlBuilder2.getOrderDetailUrl when the URL is requested, and the response is read by a plain
 * SimpleParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class KeyRequest extends ForegroundHttpTask {
    /**
     * Not final and not compared anywhere: with no equals override here, two requests are compared
     * by the base class alone.
     */
    private String key;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public KeyRequest(Context context, String key, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.key = key;
    }

    @Override
    public int getId() {
        return 51060509;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getOrderDetailUrl(key);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }
}
