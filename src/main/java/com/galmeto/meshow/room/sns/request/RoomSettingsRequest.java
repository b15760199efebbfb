/*
 * Sends a request with no parameters, its URL taken from SnsUrlBuilder2.getNewsCountUrl, and
 * parses the reply with LastReadTimeParser, the same parser GiftInfoRequest uses.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.LastReadTimeParser;

public class RoomSettingsRequest extends ForegroundHttpTask {

    public RoomSettingsRequest(Context context, ResultCallback<LastReadTimeParser> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public int getId() {
        return 50006105;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getNewsCountUrl();
    }

    @Override
    public boolean reset() {
        return true;
    }

    /**
     * A new parser is created on each call, so separate runs never share parser state.
     */
    @Override
    public BaseParser createResult() {
        return new LastReadTimeParser();
    }
}
