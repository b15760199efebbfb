/*
 * Models a video news post with a video file (type 2) and a cover image (type 1), published only
 * after every attached upload succeeds. addFile or parseFileList fill tags and take the duration
 * from the video file. onResult runs once per upload, stores the returned paths, marks the
 * matching tag and counts results. After the last result, publish sends the video path, cover
 * path, duration and text with type 2, or listeners get onFileFailed. toJsonString, toString and
 * getFileList serialize the state.
 */
package com.galmeto.meshow.room.mode;

import android.text.TextUtils;

import com.galmeto.meshow.room.sns.HttpManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoNews extends NewsMessage {
    private static final String TAG = VideoNews.class.getSimpleName();
    /**
     * Path of the type-2 upload relative to mediaPathPrefixAlt; null until that upload succeeds or
     * a saved mediaUrl is read.
     */
    private String mediaUrl; // 视频地址
    /**
     * Set by addFile from the type-2 file's mediaDur or by the JSON constructor, and passed to
     * publish unchanged.
     */
    private long mediaDuration;

    public VideoNews() {}

    /**
     * Image paths are read only when imageUrl_128 exists, video fields only when mediaUrl exists;
     * a missing companion key throws, is printed, and leaves later fields unset.
     */
    public VideoNews(JSONObject news) {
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
     * likeCount counts every call, including failed or malformed ones, while shareCount counts
     * successful tag matches. With a video and a cover where the video upload fails, the second
     * call sees 2 and 1 and reports failure instead of publishing.
     */
    @Override
    public void onResult(boolean result, JSONObject jsonObject) {
        try {
            this.likeCount++;
            String url = jsonObject.getString("fileName");
            for (int i = 0; i < this.tags.size(); i++) {
                TagInfo item = this.tags.get(i);
                // Every tag with a matching title is handled, so a duplicated path raises
                // shareCount once per match.
                if (url.equals(item.getTitle()) && result) {
                    switch (item.getTagType()) {
                        // The video's domain goes to mediaPathPrefixAlt, kept apart from the
                        // image's pathPrefix; the tracker gets the joined URL.
                        case 2:
                            this.setMediaPathPrefixAlt(jsonObject.getString("domain"));
                            this.setMediaUrl(jsonObject.getString("url"));
                            if (null != tracker)
                                tracker.setMediaUrl(mediaPathPrefixAlt + jsonObject.getString("url"));
                            break;
                        // The cover: summary and title keep the image and thumbnail paths relative
                        // to pathPrefix; the tracker gets full URLs, one with "!720" appended.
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
                    // Any successful matching tag counts, whatever its type.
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
        // The second argument 2 matches getBaseCount; mediaDuration is passed as stored, without
        // unit conversion.
        HttpManager.getInstance().requestRoomGift(0, 2, publishedTime,
                mediaUrl/*视频地址*/,
                summary, mediaDuration, this.content);
    }

    @Override
    public int getBaseCount() {
        // Type code 2, used as mediaType and as the publish type.
        return 2;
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
     * Only a type-2 file updates mediaDuration, so with several such files the last one added
     * wins; every file keeps mediaDur as its tag count. Nothing is added when tags is null.
     */
    public void addFile(String url, int type, int mediaDur, boolean isNeedUpload) {
        if (tags != null) {
            if (type == 2) {
                setMediaDuration(mediaDur);
            }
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
                // 10 marks a finished upload, 2 anything else; parseFileList reads 10 back as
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
                // A missing mediaDur defaults to 0; any other missing key skips the entry because
                // the arguments are read before addFile runs.
                addFile(jsonObject.getString("filepath"),
                        jsonObject.getInt("filetype"),
                        jsonObject.has("mediaDur") ? jsonObject.getInt("mediaDur") : 0,
                        jsonObject.getInt("uploadstate") == 10);
                // Restored finished uploads count as successes, so shareCount can still reach
                // tags.size().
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
            // Returns null when the parent's JSON has no mediaSource; on a JSONException the
            // earlier rawJson is returned.
            String jsonString = super.toJsonString();
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.has("mediaSource"))
                return null;
            JSONObject mediaObject = jsonObject.getJSONObject("mediaSource");
            mediaObject.put("mediaType", getBaseCount());
            mediaObject.put("imageUrl_128", this.title);
            mediaObject.put("imageUrl_1280", this.summary);
            mediaObject.put("mediaUrl", this.mediaUrl);
            mediaObject.put("mediaDur", this.mediaDuration);
            rawJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rawJson;
    }

    @Override
    public String toString() {
        // Builds from scratch and leaves rawJson untouched; mediaSource appears only when title is
        // non-empty.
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
                    media.put("imageUrl_1280", getSummary());
                    media.put("mediaUrl", getMediaUrl());
                    media.put("mediaDur", getMediaDuration());
                    jsonString.put("mediaSource", media);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString.toString();
    }
}
