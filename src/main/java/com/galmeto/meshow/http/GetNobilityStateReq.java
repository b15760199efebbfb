/*
 * Requests SnsUrlBuilder2.getCashUrl with a token attached and parses the answer into a
 * NobilityState. Only a constructor that takes a Context exists. The raw ResultCallback leaves it
 * to the caller to expect GenericParser<NobilityState>.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.NobilityState;

public class GetNobilityStateReq extends ForegroundHttpTask {
    public GetNobilityStateReq(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getCashUrl();
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    public GenericParser<NobilityState> createParser() {
        return new GenericParser<NobilityState>() {
        };
    }

    @Override
    public BaseParser createResult() {
        // Returns a new parser each time, of the same kind createParser gives typed callers.
        return createParser();
    }

    @Override
    public int getId() {
        return 51010401;
    }
}
