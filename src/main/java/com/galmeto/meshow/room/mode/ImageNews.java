/*
 * Models an image-only news post that uploads its files and publishes once all of them succeed.
 * onFlagUpdated and parseFileList fill tags, and the upload layer calls onResult once per file.
 * onResult stores the returned image paths, marks the tag and counts the result. After the last
 * result, publish sends the image path and text with no media URL and zero duration, or each
 * listener is told of the failure. toJsonString and toString serialize the news, and getFileList
 * reports each file's upload state.
 */
package com.galmeto.meshow.room.mode;

import android.text.TextUtils;

import com.galmeto.meshow.room.sns.HttpManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageNews extends NewsMessage {
    private static final String TAG = ImageNews.class.getSimpleName();
    public ImageNews() {}

    /**
     * The three image paths are read only when imageUrl_128 exists; a missing imageUrl_1280 or
     * imageUrl_720 throws and is printed, leaving later fields unset.
     */
    public ImageNews(JSONObject news) {
        super(news);
        try {
            if (news.has("mediaSource")) {
                if (news.getJSONObject("mediaSource").has("imageUrl_128")) {
                    this.title = news.getJSONObject("mediaSource").getString("imageUrl_128");
                    this.summary = news.getJSONObject("mediaSource").getString("imageUrl_1280");
                    this.caption = news.getJSONObject("mediaSource").getString("imageUrl_720");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * likeCount rises on every call, while shareCount and the checked flag change only for a
     * successful matching tag. With three files and one failure, the third call finds likeCount 3
     * and shareCount 2 and marks the news failed.
     */
    @Override
    public void onResult(boolean result, JSONObject jsonObject) {
        try {
            this.likeCount++;
            String url = jsonObject.getString("fileName");
            for (int i = 0; i < this.tags.size(); i++) {
                TagInfo item = this.tags.get(i);
                if (url.equals(item.getTitle()) && result) {
                    switch (item.getTagType()) {
                        // summary keeps the image path and title the thumbnail path relative to
                        // pathPrefix; the tracker gets full URLs, one with "!720" appended.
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
                    // Tags of other types also count as successes here.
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
        // Type 1 with a null media URL and 0 duration; summary is the last successful image path,
        // since each image result overwrites it.
        HttpManager.getInstance().requestRoomGift(0, 1, publishedTime, null, summary, 0L, this.content);
    }

    @Override
    public int getBaseCount() {
        // Type code 1, used as mediaType and as the publish type.
        return 1;
    }

    @Override
    public void onFlagUpdated(String url, int type, boolean isNeedUpload) {
        if (tags != null) {
            TagInfo file = new TagInfo(url, type, isNeedUpload);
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
                // 10 marks a finished upload, 2 anything else.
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
                // An entry missing any key is skipped; uploadstate 10 restores both the checked
                // flag and a success count.
                onFlagUpdated(jsonObject.getString("filepath"), jsonObject.getInt("filetype"), jsonObject.getInt("uploadstate") == 10);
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
                    jsonString.put("mediaSource", media);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString.toString();
    }
}
