/*
 * Pages through a record list between two times. The start time, end time and page index go into
 * SnsUrlBuilder2.getRecordListUrl, and the reply is parsed into the nested ChargeHistoryInfo
 * holder. No Context is taken, only the callback.
 */
package com.galmeto.meshow.http;

import android.support.annotation.Keep;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.ChargeHistory;

import java.util.List;

public class GetChargeHistoryReq extends ForegroundHttpTask {

    private int pageIndex;
    private long startTime;
    private long endTime;

    public GetChargeHistoryReq(long startTime, long endTime, int pageIndex, ResultCallback<GenericParser<ChargeHistoryInfo>> resultCallback) {
        super(resultCallback);
        this.pageIndex = pageIndex;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String getUrl() {
        // The times go in as longs, in the order start, end, then page index.
        return SnsUrlBuilder2.getRecordListUrl(startTime, endTime, pageIndex);
    }

    public GenericParser<ChargeHistoryInfo> createParser() {
        return new GenericParser<ChargeHistoryInfo>() {
        };
    }

    @Override
    public int getId() {
        return 10005005;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Keep
    public class ChargeHistoryInfo {
        public List<ChargeHistory> recordList;
        public int pageTotal;
        public int chargeTotal;
    }
}
