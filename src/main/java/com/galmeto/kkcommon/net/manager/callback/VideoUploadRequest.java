/*
 * Builds an upload URL via ApiUrls.getAbroadUploadUrl from a type, a source URL and whether that
 * source ends in .mp4, and parses the reply with UploadTokenParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.UploadTokenParser;

public class VideoUploadRequest extends ForegroundHttpTask {
    private int type = -1;
    private String url;
    private boolean isMp4;

    @Override
    public int getId() {
        return 52080101;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UploadTokenParser createParser() {
        return new UploadTokenParser();
    }

    @Override
    public String getUrl() {
        return ApiUrls.getAbroadUploadUrl(type, url, isMp4);
    }

    public VideoUploadRequest(int type, String url, ResultCallback<UploadTokenParser> callback) {
        super(callback);
        this.type = type;
        this.url = url;
        // The check is case-sensitive, so clip.mp4 sets isMp4 but clip.MP4 does not; a null url
        // throws NullPointerException here.
        if(url.endsWith(".mp4")){
            isMp4 = true;
        } else {
            isMp4 = false;
        }
    }
}
