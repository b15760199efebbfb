/*
 * Fetches one topic by id from SnsUrlBuilder2.getSearchTitleUrl and reshapes it in the parser's
 * onParsed hook. The news list is cut to an even length, and each item's image and media URLs get
 * the reply's video path prefix. The content is then replaced with a string resource.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.HallTopic;
import com.galmeto.meshow.struct.TitleTopicBean;

public class GetTitleTopicReq extends ForegroundHttpTask {
    private String topicId;

    public GetTitleTopicReq(Context context, String topic, ResultCallback<GenericParser<TitleTopicBean>> resultCallback) {
        super(context, resultCallback);
        topicId = topic;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getSearchTitleUrl(topicId);
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    public GenericParser<TitleTopicBean> createParser() {
        return new GenericParser<TitleTopicBean>() {
            @Override
            protected void onParsed(TitleTopicBean topic) {
                int size = topic.getNewsList().size();
                // Sizes 0 and 1 are cleared. Larger odd sizes lose their last item, e.g. 5 becomes
                // 4, while even sizes stay as they are, e.g. 2 stays 2.
                if (size > 1) {
                    if (isOddSize(size)) {
                        topic.getNewsList().remove(size - 1);
                    }
                } else {
                    topic.getNewsList().clear();
                }

                // Runs after trimming, so only the kept items are prefixed.
                for (HallTopic.TopicListBean.NewsListBean n : topic.getNewsList()) {
                    n.setImageUrl(topic.getVideoPathPrefix() + n.getImageUrl());
                    n.setMediaUrl(topic.getVideoPathPrefix() + n.getMediaUrl());
                }

                // Overwrites any content the server sent with the resource string
                // R.string.kk_works.
                topic.setContent(ResUtil.getStringById(R.string.kk_works));
            }
        };
    }

    private boolean isOddSize(int size) {
        // Only called with a size above 1, so the negative-remainder case of % never arises.
        return size % 2 == 1;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public int getId() {
        return 51100109;
    }

    @Override
    public boolean isRepeatable() {
        return true; // each channel page asks its own topic, often while another page's is on its way
    }
}
