/*
 * Looks up a company by integer id through ApiUrls.getServiceCompanyUrl and parses it into a
 * SignServiceCompany. It is the only request in this package without its own needsToken override,
 * so it keeps whatever ForegroundHttpTask returns.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.struct.SignServiceCompany;

public class GetSignCompanyReq extends ForegroundHttpTask {

    private int companyId;

    public GetSignCompanyReq(Context context, int companyId,
                             ResultCallback<GenericParser<SignServiceCompany>> resultCallback) {
        super(context, resultCallback);
        this.companyId = companyId;
    }

    @Override
    public int getId() {
        return 51010609;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getServiceCompanyUrl(companyId);
    }

    public GenericParser<SignServiceCompany> createParser() {
        // An empty anonymous subclass, which keeps SignServiceCompany in its generic superclass
        // signature.
        return new GenericParser<SignServiceCompany>() {
        };
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }
}
