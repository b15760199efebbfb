/*
 * Loads the channel list from SnsUrlBuilder2.getChannelListUrl and reshapes it in the parser's
 * onParsed hook. Topics with fewer than two news items are dropped, and the rest are trimmed to
 * two or four items. Each kept item's image and media URLs then get the reply's video path prefix
 * prepended.
 */
package com.galmeto.meshow.http;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.HallTopic;

import java.util.ArrayList;

public class GetHallTopicReq extends ForegroundHttpTask {
    public GetHallTopicReq(ResultCallback resultCallback) {
        super(resultCallback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getChannelListUrl();
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    public GenericParser<HallTopic> createParser() {
        return new GenericParser<HallTopic>() {
            @Override
            protected void onParsed(HallTopic hall) {
                // Walks backwards, so removing a topic never shifts the indices still to be
                // visited.
                for (int i = hall.getTopicList().size() - 1; i >= 0; i--) {
                    HallTopic.TopicListBean t = hall.getTopicList().get(i);
                    if (t.getNewsList().size() <= 1) {
                        t.getNewsList().clear();
                        // A topic with 0 or 1 items is emptied and removed. The continue that
                        // follows skips URL prefixing for it.
                        hall.getTopicList().remove(t);
                        continue;
                    }
                    // trim each topic down to two or four news items
                    if (t.getNewsList().size() == 3) {
                        t.getNewsList().remove(2);
                    } else if (t.getNewsList().size() > 4) {
                        // With more than four items, the first four are copied into a new list
                        // that replaces the old one, e.g. 7 items become items 0 to 3.
                        ArrayList<HallTopic.TopicListBean.NewsListBean> newsList = new ArrayList<HallTopic.TopicListBean.NewsListBean>();
                        for (int j = 0; j < 4; j++) {
                            newsList.add(t.getNewsList().get(j));
                        }
                        t.setNewsList(newsList);
                    }
                    for (HallTopic.TopicListBean.NewsListBean n : t.getNewsList()) {
                        // Plain string concatenation, e.g. prefix "p/" and image "a.jpg" give
                        // "p/a.jpg". The same prefix goes on the media URL, once per parse.
                        n.setImageUrl(hall.getVideoPathPrefix() + n.getImageUrl());
                        n.setMediaUrl(hall.getVideoPathPrefix() + n.getMediaUrl());
                    }
                }
            }
        };
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public int getId() {
        return 51100108;
    }
}
