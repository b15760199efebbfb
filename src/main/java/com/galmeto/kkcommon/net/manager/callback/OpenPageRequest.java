/*
 * Fetches ApiUrls.getVersionCodeUrl and parses the reply into an OpenPageBean. Unlike most tasks
 * here, it does not override isCacheable, so it keeps whatever ForegroundHttpTask decides.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.OpenPageBean;

public class OpenPageRequest extends ForegroundHttpTask {
    @Override
    public String getUrl() {
        return ApiUrls.getVersionCodeUrl();
    }

    @Override
    public int getId() {
        return 51090202;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GenericParser<OpenPageBean> createParser() {
        // The empty braces create an anonymous subclass, which keeps OpenPageBean visible at
        // runtime as the type argument of its generic superclass.
        return new GenericParser<OpenPageBean>() {};
    }

    public OpenPageRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

}
