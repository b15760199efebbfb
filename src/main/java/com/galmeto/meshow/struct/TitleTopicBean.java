package com.galmeto.meshow.struct;

/**
 * One hall topic loaded by id: a topic of the hall list, with the prefix of its media paths.
 */
public class TitleTopicBean extends HallTopic.TopicListBean {

    private String videoPathPrefix;

    public String getVideoPathPrefix() {
        return videoPathPrefix;
    }
}
