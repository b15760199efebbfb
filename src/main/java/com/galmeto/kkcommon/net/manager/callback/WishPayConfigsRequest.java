/*
 * Fetches configuration data from ApiUrls.getWishRecordUrl as a foreground task that takes no
 * request parameters, parsing it into a GenericParser typed to WishPayConfigs.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.WishPayConfigs;

public class WishPayConfigsRequest extends ForegroundHttpTask {


    @Override
    public BaseParser createResult() {
        return createParser();
    }

    /**
     * Takes a raw ResultCallback, so its type argument is not checked against the parser type at
     * compile time.
     */
    public WishPayConfigsRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        // No arguments, so every instance targets the same URL.
        return ApiUrls.getWishRecordUrl();
    }

    public GenericParser<WishPayConfigs> createParser() {
        // Anonymous subclass so the WishPayConfigs type argument is recorded in the generic
        // superclass.
        return new GenericParser<WishPayConfigs>() {
        };
    }

    @Override
    public int getId() {
        return 51050510;
    }

    @Override
    public boolean reset() {
        return true;
    }

}
