/*
 * Requests ApiUrls.getRedPacketOpenUrl for an anchor id and parses the reply with a TagCodeParser.
 * The id is kept as a long from the constructor to the URL builder, so it is never narrowed on the
 * way.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.http.parser.TagCodeParser;

public class GetRoomInfoReq extends ForegroundHttpTask {

    private long anchorId;

    public GetRoomInfoReq(Context context, long anchorId, ResultCallback<TagCodeParser> resultCallback) {
        super(context, resultCallback);
        this.anchorId = anchorId;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getRedPacketOpenUrl(anchorId);
    }

    public TagCodeParser createParser() {
        return new TagCodeParser();
    }

    @Override
    public int getId() {
        return 52050204;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public long[] getIgnoredCodes() {
        // Only 0 and 40010002. The second code also appears in the lists of GetRecordListReq and
        // GetLiveRankReq.
        return new long[]{0L, 40010002L};
    }
}
