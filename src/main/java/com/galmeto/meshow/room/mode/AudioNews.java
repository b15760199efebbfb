/*
 * Models an audio news post that can be rebuilt from server JSON or from a saved file list. It
 * tracks the upload of each attached file and publishes once every upload has succeeded. addFile
 * or parseFileList fill tags, and the upload layer then calls onResult once per file. onResult
 * records the returned domain and paths, marks matching tags and counts results. When the last
 * result arrives, publish sends the audio path, cover path, duration in seconds and text, or each
 * listener is told of the failure.
 */
package com.galmeto.meshow.room.mode;

import android.text.TextUtils;

import com.galmeto.meshow.room.sns.HttpManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioNews extends NewsMessage {
    private static final String TAG = AudioNews.class.getSimpleName();
    /**
     * Path returned by the type-3 upload, relative to mediaPathPrefix; publish sends it as stored.
     */
    private String mediaUrl; // 音频地址
    /**
     * Copied in onResult from the audio tag's count, the mediaDur given to addFile; publish
     * divides it by 1000 in place, so 15000 becomes 15.
     */
    private long mediaDuration;

    public AudioNews() {
    }

    /**
     * Image paths are read only when imageUrl_128 exists, and the media URL and duration only when
     * mediaUrl exists. A missing imageUrl_1280, imageUrl_720 or mediaDur throws, the exception is
     * printed, and fields not yet assigned keep their defaults.
     */
    public AudioNews(JSONObject news) {
        super(news);
        try {
            if (news.has("mediaSource")) {
                if (news.getJSONObject("mediaSource").has("imageUrl_128")) {
                    this.title = news.getJSONObject("mediaSource").getString("imageUrl_128");
                    this.summary = news.getJSONObject("mediaSource").getString("imageUrl_1280");
                    this.caption = news.getJSONObject("mediaSource").getString("imageUrl_720");
                }
                if (news.getJSONObject("mediaSource").has("mediaUrl")) {
                    this.mediaUrl = news.getJSONObject("mediaSource").getString("mediaUrl");
                    this.mediaDuration = news.getJSONObject("mediaSource").getLong("mediaDur");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per finished upload. likeCount rises before anything is parsed, so a failed or
     * malformed result still counts toward completion. shareCount rises only for a successful
     * result whose fileName equals a tag's title. With two tags, one success and one failure leave
     * likeCount 2 and shareCount 1, so the news is marked failed instead of published.
     */
    @Override
    public void onResult(boolean result, JSONObject jsonObject) {
        try {
            this.likeCount++;
            // A missing fileName throws here; the catch prints it and the completion check below
            // still runs.
            String url = jsonObject.getString("fileName");
            for (int i = 0; i < this.tags.size(); i++) {
                TagInfo item = this.tags.get(i);
                // Every tag with a matching title is handled, so a duplicated path raises
                // shareCount once per match.
                if (url.equals(item.getTitle()) && result) {
                    switch (item.getTagType()) {
                        // Type 3 is the audio file; its duration comes from the tag's count, not
                        // from the upload result.
                        case 3:
                            String audioPath = jsonObject.getString("url");
                            // An empty audio URL is not counted as a success, so the news ends
                            // as failed and not published.
                            if (TextUtils.isEmpty(audioPath)) {
                                item.setChecked(false);
                                continue;
                            } else {
                                this.setMediaPathPrefix(jsonObject.getString("domain"));
                                this.setMediaUrl(audioPath);
                                this.setMediaDuration(item.getCount());
                                // The tracker receives full URLs built from the returned domain,
                                // while the news itself keeps only relative paths.
                                if (null != tracker)
                                    tracker.setMediaUrl(mediaPathPrefix + jsonObject.getString("url"));
                            }
                            break;
                        // Type 1 is the cover: summary keeps the image path and title the
                        // thumbnail path, both relative to pathPrefix; the tracker also gets a
                        // variant with "!720" appended.
                        case 1:
                            this.setPathPrefix(jsonObject.getString("domain"));
                            this.setSummary(jsonObject.getString("url"));
                            this.setTitle(jsonObject.getString("thumbUrl"));
                            if (null != tracker) {
                                tracker.setImageUrl720(pathPrefix + jsonObject.getString("url") + "!720");
                                tracker.setThumbUrl(pathPrefix + jsonObject.getString("thumbUrl"));
                                tracker.setImageUrl(pathPrefix + jsonObject.getString("url"));
                            }
                            break;
                        default:
                            break;
                    }
                    // Reached by image and unknown types alike, so any successful matching tag
                    // counts; only an empty audio path skips this.
                    this.shareCount++;
                    item.setChecked(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (likeCount == tags.size()) {//最后一条发送完成
            if (this.shareCount == tags.size()) {//所有的都成功了
                publish();
            } else {//中间有失败的
                // On failure loadState becomes 2 and each listener's onFileFailed receives
                // publishedTime.
                loadState = 2;
                if (itemListeners.size() > 0) {
                    for (int i = 0; i < itemListeners.size(); i++) {
                        itemListeners.get(i).onFileFailed(publishedTime);
                    }
                }
            }
        }
    }

    private void publish() {
        // 毫秒转换为秒
        mediaDuration /= 1000;
        // The second argument matches getBaseCount; summary carries the cover path and content the
        // text.
        HttpManager.getInstance().requestRoomGift(0, 3, publishedTime,
                mediaUrl/*音频地址*/,
                summary, mediaDuration, this.content);
    }

    @Override
    public int getBaseCount() {
        // Type code 3 is written as mediaType by toJsonString and sent as the publish type.
        return 3;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    /**
     * Nothing is added when tags is null; mediaDur becomes the tag's count, which onResult later
     * uses as the duration.
     */
    public void addFile(String url, int type, int mediaDur, boolean isNeedUpload) {
        if (tags != null) {
            TagInfo file = new TagInfo(url, type, mediaDur, isNeedUpload);
            tags.add(file);
        }
    }

    /**
     * 获取上传文件列表
     */
    @Override
    public JSONArray getFileList() {
        JSONArray fileList = new JSONArray();
        for (int i = 0; i < tags.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("filetype", tags.get(i).getTagType());
                jsonObject.put("filepath", tags.get(i).getTitle());
                jsonObject.put("mediaDur", tags.get(i).getCount());
                // 10 marks a finished upload and 2 any other state; parseFileList reads 10 back as
                // checked.
                jsonObject.put("uploadstate", tags.get(i).isChecked() ? 10 : 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fileList.put(jsonObject);
        }
        return fileList;
    }

    /**
     * 解析保存文件列表
     */
    @Override
    public void parseFileList(JSONArray fileList) {
        for (int i = 0; i < fileList.length(); i++) {
            try {
                JSONObject jsonObject = fileList.getJSONObject(i);
                // A missing mediaDur defaults to 0; a missing filepath, filetype or uploadstate
                // throws before addFile runs, so that entry is skipped.
                addFile(jsonObject.getString("filepath"),
                        jsonObject.getInt("filetype"),
                        jsonObject.has("mediaDur") ? jsonObject.getInt("mediaDur") : 0,
                        jsonObject.getInt("uploadstate") == 10);
                // Restored finished uploads count as successes, so shareCount can still reach
                // tags.size() after the remaining uploads.
                if (jsonObject.getInt("uploadstate") == 10)
                    shareCount++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toJsonString() {
        try {
            // Builds on the parent's JSON and returns null when it has no mediaSource; on a
            // JSONException the previously stored rawJson is returned.
            String jsonString = super.toJsonString();
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.has("mediaSource"))
                return null;
            JSONObject mediaObject = jsonObject.getJSONObject("mediaSource");
            mediaObject.put("mediaType", getBaseCount());
            mediaObject.put("imageUrl_128", this.title);
            mediaObject.put("imageUrl_1280", this.summary);
            mediaObject.put("mediaUrl", this.mediaUrl);
            // Written as currently stored, so after publish it holds the value already divided by
            // 1000.
            mediaObject.put("mediaDur", this.mediaDuration);
            rawJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rawJson;
    }

    @Override
    public String toString() {
        // Builds a fresh snapshot: filelist only when tags exist, mediaSource only when a
        // thumbnail path is set; the result also replaces rawJson.
        JSONObject jsonString = new JSONObject();
        try {
            jsonString.put("newsId", getNewsId());
            jsonString.put("content", getContent());
            jsonString.put("publishedTime", getPublishedTime());
            jsonString.put("rewardCount", getRewardCount());
            jsonString.put("commentCount", getRewardCount());
            if (tags.size() > 0)
                jsonString.put("filelist", getFileList());

            if (!TextUtils.isEmpty(title)) {
                {
                    JSONObject media = new JSONObject();
                    media.put("imageUrl_128", getTitle());
                    media.put("mediaUrl", getMediaUrl());
                    media.put("mediaDur", getMediaDuration());
                    jsonString.put("mediaSource", media);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rawJson = jsonString.toString();
        return rawJson;
    }
}
