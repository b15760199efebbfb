/*
 * Builds an upload URL through ApiUrls.getVideoUploadUrl from a path, a name and pixel dimensions,
 * and parses the reply with ResIdParser. It keeps the inherited caching choice.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResIdParser;

public class PhotoRequest  extends ForegroundHttpTask {
    private String path;
    private String name;
    private int width = -1;
    private int height = -1;

    @Override
    public int getId() {
        return 52080102;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public ResIdParser createParser() {
        return new ResIdParser();
    }

    @Override
    public String getUrl() {
        // The argument order here is width, name, height, path, while the constructor takes height
        // first and then width, so callers must follow the constructor's order.
        return ApiUrls.getVideoUploadUrl(width, name, height, path);
    }

    public PhotoRequest(int height, int width, String name, String path, ResultCallback<ResIdParser> callback) {
        super(callback);
        this.width = width;
        this.name = name;
        this.height = height;
        this.path = path;

    }
}
