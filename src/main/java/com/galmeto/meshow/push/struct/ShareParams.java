/*
 * Public-field holder for share data: text, share and cover URLs, status, type, size, duration and
 * times.
 */
package com.galmeto.meshow.push.struct;

public class ShareParams {
    public String title;
    public String description;
    public long duration;
    public String shareUrl;
    public String coverUrl;
    public int status;
    public int shareType;
    public long totalSize;
    public long startTime;
    public long endTime;
    public long createTime;
}
