/*
 * Posts a type and name to ApiUrls.getPictureUrlUpdateUrl as a foreground task without a Context
 * and reads the reply with a PictureUploadParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.PictureUploadParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class TypeNameRequest extends ForegroundHttpTask {

    /**
     * The -1 default is always overwritten by the single constructor.
     */
    private int type = -1;
    private String name;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public TypeNameRequest(int type, String name, ResultCallback<PictureUploadParser> callback) {
        super(callback);
        this.type = type;
        this.name = name;
    }

    @Override
    public String getUrl() {
        // URL is built from the current field values each time getUrl is called.
        return ApiUrls.getPictureUrlUpdateUrl(type, name);
    }

    public PictureUploadParser createParser() {
        return new PictureUploadParser();
    }

    @Override
    public int getId() {
        return 40000027;
    }
}
