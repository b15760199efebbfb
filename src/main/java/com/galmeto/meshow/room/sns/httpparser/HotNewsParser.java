/*
 * Splits one feed response into four lists (recommended news, hot news, hot comments and hot
 * topics), each kept private behind a getter. The three path prefixes are read first and default
 * to empty. They are then passed to NewsItemParser, CommentListParser and parseHotTopic so item
 * URLs can be resolved. Items are read only when TagCode is present and 0, and entries for which a
 * helper returns null are skipped. The lists append across calls and are never cleared here.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.meshow.struct.ActivityInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotNewsParser extends BaseParser {

	private ArrayList<FeedInfo> recommendNews = new ArrayList<FeedInfo>();
	private ArrayList<FeedInfo> hotNews = new ArrayList<FeedInfo>();
	private ArrayList<VideoInfo2> hotComments = new ArrayList<VideoInfo2>();
	private ArrayList<ActivityInfo> hotTopics = new ArrayList<ActivityInfo>();

    private final String hotTopicListKey = "hotTopicList";
    private final String recommendNewsListKey = "recommendNewsList";
    private final String hotCommentListKey = "hotCommentList";
    private final String hotNewsListKey = "hotNewsList";
    private final String pathPrefixKey = "pathPrefix";
    private final String mediaPathPrefixKey = "mediaPathPrefix";
    private final String videoPathPrefixKey = "videoPathPrefix";

	@Override
	public long parse(String str) {
		long result = -1;

		try {
			json = new JSONObject(str);

			String mediaPathPrefix;
			if (json.has(mediaPathPrefixKey)) {
				mediaPathPrefix = json.getString(mediaPathPrefixKey);
			} else {
				mediaPathPrefix = "";
			}
			String pathPrefix;
			if (json.has(pathPrefixKey)) {
				pathPrefix = json.getString(pathPrefixKey);
			} else {
				pathPrefix = "";
			}
			String videoPathPrefix = "";
			if (json.has(videoPathPrefixKey)) {
				videoPathPrefix = json.getString(videoPathPrefixKey);
			}

			// Without TagCode the method returns -1 and leaves all four lists untouched.
			if (json.has("TagCode")) {
				String tag = json.getString("TagCode");
				result = tag != null ? Long.parseLong(tag) : -1;
				if (result != 0) {
					return result;
				}

				JSONArray array1 = json.optJSONArray(recommendNewsListKey);
				if (array1 != null) {
					for (int i = 0; i < array1.length(); i++) {
						FeedInfo fi = NewsItemParser.parseNews(array1.getJSONObject(i), mediaPathPrefix,
                                pathPrefix, videoPathPrefix);
						if (fi != null) {
							recommendNews.add(fi);
						}
					}
				}

				JSONArray array2 = json.optJSONArray(hotNewsListKey);
				if (array2 != null) {
					for (int i = 0; i < array2.length(); i++) {
						FeedInfo fi = NewsItemParser.parseNews(array2.getJSONObject(i), mediaPathPrefix, 
                                pathPrefix, videoPathPrefix);
						if (fi != null) {
							hotNews.add(fi);
						}
					}
				}

				JSONArray array3 = json.optJSONArray(hotCommentListKey);
				if (array3 != null) {
					for (int i = 0; i < array3.length(); i++) {
						// Comments receive only the general path prefix, not the media or video
						// prefixes.
						VideoInfo2 vi = CommentListParser.parseComment(array3.getJSONObject(i), pathPrefix);
						if (vi != null) {
							hotComments.add(vi);
						}
					}
				}

				JSONArray array4 = json.optJSONArray(hotTopicListKey);
				if (array4 != null) {
					for (int i = 0; i < array4.length(); i++) {
						ActivityInfo ai = parseHotTopic(array4.getJSONObject(i), pathPrefix);
						if (ai != null) {
							hotTopics.add(ai);
						}
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// Any exception, including a non-numeric TagCode or a non-object array element,
			// returns 103 instead of -1, and the lists keep the items added before the failure.
			result = 103;
		}

		return result;
	}
	
	public ArrayList<FeedInfo> getRecommendNews() {
		return recommendNews;
	}
	
	public ArrayList<FeedInfo> getHotNews() {
		return hotNews;
	}
	
	public ArrayList<VideoInfo2> getHotComments() {
		return hotComments;
	}
	
	public ArrayList<ActivityInfo> getHotTopics() {
		return hotTopics;
	}

	/**
	 * Maps topic fields onto ActivityInfo: topicId into startTime, content into title,
	 * introduction into cover and the resolved imageUrl into link. It catches its own exceptions
	 * and always returns the item, so a missing content leaves a partly filled topic that is still
	 * added.
	 */
	private ActivityInfo parseHotTopic(JSONObject json, String pathPrefix) {
		ActivityInfo item = new ActivityInfo();
		try {
			item.startTime = json.optLong("topicId");
			item.title = json.getString("content");
			item.cover = json.optString("introduction");
			if (json.has("imageUrl")) {
				// The image path is passed through ResponseParser.resolveUrl together with
				// pathPrefix; link stays unset when imageUrl is absent.
				item.link = ResponseParser.resolveUrl(pathPrefix, json.getString("imageUrl"));
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return item;
	}
}
