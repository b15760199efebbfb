/*
 * Parses the background-music list for video recording into VideoBgm items with full URLs. parse
 * logs the raw text and returns early on a non-zero TagCode. It then reads totalCount, the URL
 * prefix and the videoBgms array. Items are appended to bgms, which is never cleared, so each call
 * adds to earlier results.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.VideoBgm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMusicParser extends BaseParser {

    private List<VideoBgm> bgms = new ArrayList<>();
    private int totalCount = 0;
    private String videoUrl;

    public List<VideoBgm> getBgms() {
        return bgms;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public long parse(String in) {
        ImLogger.info("VideoMusicParser", in);
        long ret = -1;
        try {
            json = new JSONObject(in);
            // Without TagCode the body is still parsed but the result stays -1, so a caller
            // checking for 0 would treat a filled list as a failure.
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                if (tagCode != null) {
                    ret = Long.parseLong(tagCode);
                } else {
                    ret = -1L;
                }
                if (0 != ret) {
                    return ret;
                }
            }
            // getInt throws when totalCount is missing. The JSONException catch then leaves ret as
            // it was (0 after a TagCode of 0) and adds no items.
            totalCount = json.getInt("totalCount");
            videoUrl = json.optString("videoURL");
            String bgmStr = json.optString("videoBgms");
            if (!TextUtils.isEmpty(bgmStr)) {
                JSONArray array = new JSONArray(bgmStr);
                for (int i = 0; i < array.length(); i++) {
                    VideoBgm bgm = new VideoBgm();
                    JSONObject bgmJson = (JSONObject) array.get(i);
                    bgm.setBgmId(bgmJson.optInt("bgmId"));
                    bgm.setBgmAuthor(bgmJson.optString("bgmAuthor"));
                    bgm.setBgmName(bgmJson.optString("bgmName"));
                    bgm.setBgmTag(bgmJson.optString("bgmTag"));
                    // videoURL is placed in front of each bgmUrl. With no videoURL the prefix is
                    // an empty string, so the relative path is used as given.
                    bgm.setBgmUrl(videoUrl + bgmJson.optString("bgmUrl"));
                    // Every new item starts as not downloaded, not a favourite and at progress 0.
                    bgm.setDownloaded(false);
                    bgm.setFavorite(false);
                    bgm.setProgress(0);
                    bgms.add(bgm);
                }
            }

        } catch (JSONException e) {
            // Only JSONException is caught, so a non-numeric TagCode or a non-object array entry
            // throws out of parse.
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

}
