/*
 * Submits a RecordInfo to ApiUrls.getReportUrl as a foreground task built without a Context, and
 * reads the outcome with a SimpleParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.RecordInfo;

public class ProfileRequest extends ForegroundHttpTask {

    /**
     * Held by reference, so changes made to this object before getUrl runs show up in the built
     * URL.
     */
    private RecordInfo profile;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    /**
     * Callback comes first here, before the profile, unlike most constructors in this package.
     */
    public ProfileRequest(ResultCallback<SimpleParser> callback, RecordInfo profile) {
        super(callback);
        this.profile = profile;
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public String getUrl() {
        return ApiUrls.getReportUrl(profile);
    }

    @Override
    public int getId() {
        return 51090101;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
