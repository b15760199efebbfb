/*
 * Requests ApiUrls.getRedPacketDetailUrl for a record type and a source key and parses the reply
 * with a StateParser. Both constructor arguments are stored as they are, with no null or range
 * check, and are read only when getUrl runs.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.http.parser.StateParser;

public class GetRecordListReq extends ForegroundHttpTask {

    private int recordType;
    private String sourceKey;

    public GetRecordListReq(Context context, int recordType, String sourceKey, ResultCallback<StateParser> resultCallback) {
        super(context, resultCallback);
        this.recordType = recordType;
        this.sourceKey = sourceKey;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getRedPacketDetailUrl(recordType, sourceKey);
    }

    public StateParser createParser() {
        return new StateParser();
    }

    @Override
    public int getId() {
        return 52050212;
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
        // Four codes: 0, 40010002, and the id 52050212 with 02 and with 03 appended.
        return new long[]{0L, 40010002L, 5205021202L, 5205021203L};
    }
}
