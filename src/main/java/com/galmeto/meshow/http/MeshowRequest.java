/*
 * Foreground HTTP task that fetches from the URL ApiUrls.getRedPacketRuleUrl builds from a type
 * and an identity, reads the reply with a new AmountParser, and gives the base task a fixed id, a
 * reset flag of true and a list of codes to ignore.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.http.parser.AmountParser;

public class MeshowRequest extends ForegroundHttpTask<AmountParser> {

    private int type;
    private String identity;

    public MeshowRequest(Context ctx, int type, String identity, ResultCallback<AmountParser> callback) {
        super(ctx, callback);
        this.type = type;
        this.identity = identity;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getRedPacketRuleUrl(type, identity);
    }

    @Override
    public AmountParser createResult() {
        return new AmountParser();
    }

    @Override
    public int getId() {
        return 52050210;
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public long[] getIgnoredCodes() {
        // Seven codes are listed, 0 among them, and a new array is built on every call.
        return new long[]{0L, 5205021001L, 5205021002L, 5205021005L, 5205021004L, 5205021003L, 40010002L};
    }
}
