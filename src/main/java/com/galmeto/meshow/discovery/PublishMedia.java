/*
 * One media file of a publish task, with local path and remote url.
 */
package com.galmeto.meshow.discovery;

public class PublishMedia {
    public String path;
    public String url;
    public Long duration;
    public Long mediaId;
    public boolean isRemote;
    public Long fileSize;
}
