/*
 * Sends an AddressInfoBean as a foreground task, with getUrl building the address from it through
 * ApiUrls.getAddressSaveUrl, and reads the reply into a GenericParser typed to AddressBean.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.AddressBean;
import com.galmeto.kkcommon.struct.AddressInfoBean;

public class AddressRequest2 extends ForegroundHttpTask {

    private AddressInfoBean address;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public AddressRequest2(Context context, AddressInfoBean address, ResultCallback<GenericParser<AddressBean>> callback) {
        super(context, callback);
        this.address = address;
    }

    @Override
    public String getUrl() {
        // The URL is built from the bean's state when getUrl runs, not when the request is
        // constructed.
        return ApiUrls.getAddressSaveUrl(address);
    }

    public GenericParser<AddressBean> createParser() {
        // The empty braces make an anonymous subclass, so the AddressBean type argument is kept in
        // its generic superclass rather than erased.
        return new GenericParser<AddressBean>() {
        };
    }

    @Override
    public int getId() {
        return 51010102;
    }

    @Override
    public boolean reset() {
        return true;
    }

}
