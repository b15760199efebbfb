/*
 * Sends a call that needs a login, with a URL that SnsUrlBuilder2.getGoodsPublishUrl builds from a
 * ContentDetail. Replies are read by SimpleParser, and no equals override is present.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.struct.ContentDetail;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class UserInfoRequest3 extends ForegroundHttpTask {

    /**
     * Holds the caller's object reference, not a copy, so changes made to that object before
     * getUrl runs show up in the URL.
     */
    private ContentDetail info;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserInfoRequest3(Context context, ContentDetail info, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.info = info;
    }

    @Override
    public int getId() {
        return 51060101;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getGoodsPublishUrl(info);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }
}
