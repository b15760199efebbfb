/*
 * Foreground HTTP task whose URL comes from ApiUrls.getIdCardUploadUrl with the three strings in
 * constructor order, and whose reply is read by a fresh SimpleParser.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.SimpleParser;

public class MultiParamRequest extends ForegroundHttpTask<SimpleParser> {

    /**
     * These fields are package-private and not final, so code in this package can change them
     * after construction; getUrl reads them at call time and uses whatever they hold then.
     */
    String first;
    String second;
    String third;

    public MultiParamRequest(Context ctx, String first, String second, String third, ResultCallback<SimpleParser> callback) {
        super(ctx, callback);
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getIdCardUploadUrl(first, second, third);
    }

    @Override
    public SimpleParser createResult() {
        return new SimpleParser();
    }

    @Override
    public int getId() {
        return 51010602;
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public long[] getIgnoredCodes() {
        // Six codes are listed, 0 included, and a new array is returned on each call.
        return new long[]{0L, 10000001L, 10000000L, 30001038L, 53010601L, 53010605L};
    }
}
