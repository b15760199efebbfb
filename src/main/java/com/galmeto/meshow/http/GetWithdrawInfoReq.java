/*
 * Requests SnsUrlBuilder2.getWithdrawRecordUrl with a token and parses the reply into an
 * ActorWithdrawInfo with a GenericParser. The URL takes no arguments. The raw ResultCallback
 * leaves matching the callback's type to the caller.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.ActorWithdrawInfo;

public class GetWithdrawInfoReq extends ForegroundHttpTask {

    public GetWithdrawInfoReq(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getWithdrawRecordUrl();
    }

    @Override
    public int getId() {
        return 51010606;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    public GenericParser<ActorWithdrawInfo> createParser() {
        return new GenericParser<ActorWithdrawInfo>() {
        };
    }

    @Override
    public BaseParser createResult() {
        // Delegates, so the base task and typed callers get the same kind of parser.
        return createParser();
    }
}
