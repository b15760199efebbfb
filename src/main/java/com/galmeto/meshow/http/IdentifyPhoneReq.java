/*
 * Asks ApiUrls.getSmsVerifyUrl to build a request from a country code, a phone number and an
 * integer verify type, and parses the reply into an IdentifyPhoneByType. The callback comes second
 * in the constructor, before the three values. The values are stored unchanged and read only by
 * getUrl.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.struct.IdentifyPhoneByType;

public class IdentifyPhoneReq extends ForegroundHttpTask {

    private String countryCode;
    private String phoneNumber;
    private int verifyType;

    public IdentifyPhoneReq(Context context, ResultCallback<GenericParser<IdentifyPhoneByType>> resultCallback,
                            String countryCode, String phoneNumber, int type) {
        super(context, resultCallback);
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        // The parameter named type is stored as verifyType, with no range check.
        this.verifyType = type;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getSmsVerifyUrl(countryCode, phoneNumber, verifyType);
    }

    public GenericParser<IdentifyPhoneByType> createParser() {
        return new GenericParser<IdentifyPhoneByType>() {
        };
    }

    @Override
    public int getId() {
        return 40000024;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }
}
