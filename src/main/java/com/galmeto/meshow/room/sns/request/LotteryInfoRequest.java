/*
 * Foreground request to the URL from ApiUrls.getThirdAppListUrl, whose reply is read by a
 * GenericParser typed to LotteryInfo, with a fixed id and a true foreground flag.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.struct.LotteryInfo;

public class LotteryInfoRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public LotteryInfoRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrls.getThirdAppListUrl();
    }

    public GenericParser<LotteryInfo> createParser() {
        // The empty braces make an anonymous subclass, so LotteryInfo stays in its generic
        // superclass signature, where reflection can read it; without them the type argument would
        // be erased.
        return new GenericParser<LotteryInfo>() {};
    }

    @Override
    public int getId() {
        return 51090303;
    }

    @Override
    public boolean isForeground() {
        return true;
    }
}
