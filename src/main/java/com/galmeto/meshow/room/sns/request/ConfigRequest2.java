/*
 * Requests the URL from SnsUrlBuilder2.getConfigUrl(), which takes no arguments, and reads the
 * reply with a new CheckBarParser. The callback handed to the constructor is typed to that same
 * parser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.CheckBarParser;

public class ConfigRequest2 extends ForegroundHttpTask {

    public ConfigRequest2(Context context, ResultCallback<CheckBarParser> callback) {
        super(context, callback);
    }


    @Override
    public int getId() {
        return 50001110;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getConfigUrl();
    }

    @Override
    public BaseParser createResult() {
        // Returns the type the constructor's ResultCallback<CheckBarParser> is declared for, so
        // this and the constructor signature change together.
        return new CheckBarParser();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }


}
