package com.galmeto.meshow.room.mode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A news post of the user that is being published: its files (tags) are uploaded one by one,
 * each reply comes to onResult, and once every file is up the post itself is sent. likeCount
 * counts the upload replies, shareCount the files that are up. Pending posts are kept as JSON
 * (toJsonString) so that they survive a restart.
 */
public abstract class NewsMessage {

    protected long newsId;
    protected String content;
    protected long publishedTime;
    protected int rewardCount;

    /** Small image path. */
    protected String title;
    /** Large image path. */
    protected String summary;
    /** 720 image path. */
    protected String caption;
    protected String pathPrefix;
    protected String mediaPathPrefix;
    protected String mediaPathPrefixAlt;

    protected int likeCount;
    protected int shareCount;
    /** 2 once an upload failed. */
    protected int loadState;

    protected ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
    protected NewsTracker tracker;
    protected ArrayList<UploadCallback> itemListeners = new ArrayList<UploadCallback>();
    protected String rawJson;

    public NewsMessage() {
    }

    /** Reads a post saved by toJsonString; the subclass reads its mediaSource. */
    public NewsMessage(JSONObject news) {
        newsId = news.optLong("newsId");
        content = news.optString("content", null);
        publishedTime = news.optLong("publishedTime");
        rewardCount = news.optInt("rewardCount");
        JSONArray fileList = news.optJSONArray("filelist");
        if (fileList != null) {
            parseFileList(fileList);
        }
        rawJson = news.toString();
    }

    /** One upload reply: result tells whether it worked, json holds fileName, domain and url. */
    public abstract void onResult(boolean result, JSONObject jsonObject);

    /** The post's media type: 1 images, 2 video, 3 audio, 4 image and media. */
    public abstract int getBaseCount();

    public abstract JSONArray getFileList();

    public abstract void parseFileList(JSONArray fileList);

    /** Adds a file to upload; uploaded tells whether it is up already. */
    public void onFlagUpdated(String url, int type, boolean uploaded) {
        tags.add(new TagInfo(url, type, uploaded));
    }

    /** The common part of the saved form; subclasses fill in mediaSource. */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("newsId", newsId);
            json.put("content", content);
            json.put("publishedTime", publishedTime);
            json.put("rewardCount", rewardCount);
            if (tags.size() > 0) {
                json.put("filelist", getFileList());
            }
            json.put("mediaSource", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rawJson = json.toString();
        return rawJson;
    }

    /** Every file of the post has been uploaded. */
    public boolean isUploaded() {
        return tags.size() > 0 && shareCount == tags.size();
    }

    public long getNewsId() {
        return newsId;
    }

    public String getContent() {
        return content;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public void setMediaPathPrefix(String mediaPathPrefix) {
        this.mediaPathPrefix = mediaPathPrefix;
    }

    public void setMediaPathPrefixAlt(String mediaPathPrefixAlt) {
        this.mediaPathPrefixAlt = mediaPathPrefixAlt;
    }
}
