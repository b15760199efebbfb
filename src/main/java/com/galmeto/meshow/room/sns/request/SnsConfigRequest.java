/*
 * Foreground request to SnsUrlBuilder2.getTypeInfoUrl whose reply goes into a CheckCountParser. It
 * holds no fields, so every instance builds the same URL.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.CheckCountParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class SnsConfigRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        // Each call returns a new CheckCountParser from createParser, so no parsed state carries
        // over between calls.
        return createParser();
    }

    public SnsConfigRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getTypeInfoUrl();
    }

    public CheckCountParser createParser() {
        return new CheckCountParser();
    }

    @Override
    public int getId() {
        return 51060106;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

}
