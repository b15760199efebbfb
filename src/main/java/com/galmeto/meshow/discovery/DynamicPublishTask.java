/*
 * Record of one stored dynamic: feed data, row id, creation time, status.
 */
package com.galmeto.meshow.discovery;

import com.galmeto.kkcommon.struct.FeedInfo;

public class DynamicPublishTask {

    public FeedInfo dynamic;

    public Long dynamicId;

    public Long createTime;

    public int status;
}
