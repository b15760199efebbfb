/*
 * Sends a token-requiring request whose URL is built from a user id, family id and apply type, and
 * parses the reply into a FamilyListResponse, the same type the callback is declared for.
 */
package com.galmeto.meshow.push.apply.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.push.apply.response.FamilyListResponse;

public class FamilyApplyRequest extends ForegroundHttpTask {

    private int userId;
    private int familyId;
    private int applyType;

    @Override
    public BaseParser createResult() {
        // Returns a new FamilyListResponse each time, so family lists from separate results never
        // mix.
        return createParser();
    }

    public FamilyApplyRequest(Context context, ResultCallback<FamilyListResponse> mCallback,
                                   int userId, int familyId, int applyType) {
        super(context, mCallback);

        this.userId=userId;
        this.familyId=familyId;
        this.applyType=applyType;
    }

    @Override
    public String getUrl(){
        return ApiUrls.getFamilyMembersUrl(userId, familyId, applyType);
    }

    public FamilyListResponse createParser(){
        return new FamilyListResponse();
    }

    @Override
    public int getId(){
        return 50001023;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public long[] getIgnoredCodes() {
        // A fresh array on each call, listing 0 and one other response code.
        return new long[]{0L, 1230001L};
    }
}
