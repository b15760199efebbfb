/*
 * Sends a token-requiring request to one family's URL, built from the family id, and parses the
 * reply into a new FamilyInfoResponse for each result.
 */
package com.galmeto.meshow.push.apply.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.push.apply.response.FamilyInfoResponse;

public class FamilyQueryRequest extends ForegroundHttpTask {

    private int familyId;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    /**
     * Unlike the other requests here, the family id comes before the callback in the argument
     * list.
     */
    public FamilyQueryRequest(Context context,int familyId, ResultCallback<FamilyInfoResponse> mCallback) {
        super(context, mCallback);

        this.familyId=familyId;
    }

    @Override
    public String getUrl(){
        return ApiUrls.getFamilyUrl(familyId);
    }

    public FamilyInfoResponse createParser(){
        return new FamilyInfoResponse();
    }

    @Override
    public int getId(){
        return 20010506;
    }
}
