/*
 * Requests ApiUrls.getRedPacketLevelUrl with a rank type and a period string and parses the reply
 * with an AmountRemainingParser, the type the callback is declared with. Both arguments are fixed
 * at construction and read only in getUrl.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.http.parser.AmountRemainingParser;

public class GetLiveRankReq extends ForegroundHttpTask {

    private int rankType;
    private String period;

    public GetLiveRankReq(Context context, int rankType, String period,
                          ResultCallback<AmountRemainingParser> resultCallback) {
        super(context, resultCallback);
        this.rankType = rankType;
        this.period = period;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getRedPacketLevelUrl(rankType, period);
    }

    public AmountRemainingParser createParser() {
        return new AmountRemainingParser();
    }

    @Override
    public int getId() {
        return 52050205;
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
        // Seven codes: 0, the request id 52050205 with each of 01 to 05 appended, and 40010002.
        return new long[]{0L, 5205020501L, 5205020502L, 5205020503L, 5205020504L, 5205020505L, 40010002L};
    }
}
