/*
 * Requests one page using SnsUrlBuilder2.getPageSizeUrl(pageNo, pageSize) and parses it with
 * VideoMusicParser; the page values are set when the object is built.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.VideoMusicParser;

public class ProfileRequest extends ForegroundHttpTask {

    /**
     * Package-private and not final, so code in this package can change the page before getUrl
     * reads it.
     */
    int pageNo;
    int pageSize;

    public ProfileRequest(Context context, int pageNo, int pageSize, ResultCallback<VideoMusicParser> resultCallback) {
        super(context, resultCallback);

        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    @Override
    public int getId() {
        return 51100101;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getPageSizeUrl(pageNo, pageSize);
    }

    /**
     * Returns whatever createParser returns, a new VideoMusicParser per call.
     */
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public VideoMusicParser createParser() {
        return new VideoMusicParser();
    }

    @Override
    public boolean reset() {
        return true;
    }
}
