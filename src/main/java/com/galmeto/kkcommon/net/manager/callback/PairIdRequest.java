/*
 * Sends a pair of ids, a user and a target, to ApiUrls.getWishAddressUrl as a foreground task and
 * parses the reply with a SimpleParser; reset always answers true.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class PairIdRequest extends ForegroundHttpTask {

    private long userId;
    private long targetId;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public PairIdRequest(Context context, long userId, long targetId, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.targetId = targetId;
    }

    @Override
    public String getUrl() {
        // userId comes first and targetId second; swapping the constructor arguments changes the
        // URL.
        return ApiUrls.getWishAddressUrl(userId, targetId);
    }


    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getId() {
        return 51050508;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
