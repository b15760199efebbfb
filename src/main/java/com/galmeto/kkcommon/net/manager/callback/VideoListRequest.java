/*
 * Fetches a page of videos for a user, given page index and size, from ApiUrls.getActorListUrl as
 * a foreground task without a Context. The reply is parsed into a VideoInfoBean, and each list
 * entry then gets its full video URL computed from file URL and file name.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.VideoInfoBean;

public class VideoListRequest extends ForegroundHttpTask {

    private long userId;
    private int pageIndex;
    private int pageSize;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public VideoListRequest(long userId, int pageIndex, int pageSize, ResultCallback<GenericParser<VideoInfoBean>> callback) {
        super(callback);
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        // pageIndex and pageSize are passed through with no range check.
        return ApiUrls.getActorListUrl(userId, pageIndex, pageSize);
    }

    public GenericParser<VideoInfoBean> createParser() {
        // Anonymous subclass keeps VideoInfoBean as the recorded type argument and overrides
        // onParsed to post-process the result.
        return new GenericParser<VideoInfoBean>() {
            @Override
            protected void onParsed(VideoInfoBean obj) {
                // full video url = file url + file name
                for (VideoInfoBean.VideoInfoListBean info : obj.getVideoInfoList()) {
                    // Plain string concatenation with no separator added; e.g. file URL "media/v/"
                    // plus name "a.mp4" gives "media/v/a.mp4", so the file URL must already end
                    // with its own separator.
                    info.setVideoUrl(info.getFileUrl() + info.getFileName());
                }
            }
        };
    }

    @Override
    public int getId() {
        return 86010001;
    }
}
