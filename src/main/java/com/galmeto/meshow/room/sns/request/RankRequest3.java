/*
 * Sends a range query that needs a login. The type, start offset and count are passed in that
 * order to SnsUrlBuilder2.getReceiveUrl, and the reply is read by a ResultCodeParser created
 * directly in createResult.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ResultCodeParser;

public class RankRequest3 extends ForegroundHttpTask {

    private int type;
    private int start;
    private int count;

    /**
     * The raw ResultCallback is not tied to ResultCodeParser, so the compiler does not check the
     * callback's result type.
     */
    public RankRequest3(Context context, int type, int start, int count, ResultCallback callback) {
        super(context, callback);
        this.type = type;
        this.start = start;
        this.count = count;
    }

    @Override
    public int getId() {
        return 55010001;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getReceiveUrl(type, start, count);
    }

    @Override
    public BaseParser createResult() {
        // There is no separate createParser, so callers see the parser only as a BaseParser.
        return new ResultCodeParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }

}
