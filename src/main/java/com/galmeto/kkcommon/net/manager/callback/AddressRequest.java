/*
 * Fetches the address list from ApiUrls.getAddressListUrl, which takes no arguments, and parses
 * the reply into AddressInfoBean through a GenericParser. Caching is allowed.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.AddressInfoBean;

public class AddressRequest extends ForegroundHttpTask {
    @Override
    public String getUrl() {
        return ApiUrls.getAddressListUrl();
    }

    @Override
    public int getId() {
        return 51010103;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GenericParser<AddressInfoBean> createParser() {
        // The empty braces create an anonymous subclass, so the AddressInfoBean type argument
        // stays recorded in its generic superclass at runtime instead of being erased.
        return new GenericParser<AddressInfoBean>() {
        };
    }

    public AddressRequest(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
