/*
 * Parses a topic list response into ActivityInfo entries appended to topics, resolving each
 * topic's image URL against the response's pathPrefix. parseTopic maps one topic object and is
 * called once per array element, and entries accumulate across parse calls. parse returns the
 * numeric TagCode, -1 when it is missing, or 103 when any exception occurs.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.meshow.struct.ActivityInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题列表解析
 */
public class TopicListParser extends BaseParser {
	private ArrayList<ActivityInfo> topics;// 话题列表

	private final String topicListKey = "topicList";
	private final String pathPrefixKey = "pathPrefix";
	private final String mediaPathPrefixKey = "mediaPathPrefix";
	private final String videoPathPrefixKey = "videoPathPrefix";

	public ArrayList<ActivityInfo> getTopics() {
		return topics;
	}

	public TopicListParser() {
		topics = new ArrayList<ActivityInfo>();
	}

	@Override
	public long parse(String response) {
		long rc = -1;
		try {
			json = new JSONObject(response);
			// Starts as "" so parseTopic still gets a non-null prefix when pathPrefix is absent.
			String imagePrefix = "";
			if(json.has(mediaPathPrefixKey)){
				json.getString(mediaPathPrefixKey);
			}
			if(json.has(pathPrefixKey)){
				imagePrefix = json.getString(pathPrefixKey);
			}
			if (json.has(videoPathPrefixKey)) {
				json.getString(videoPathPrefixKey);
			}
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					rc = Long.parseLong(tagCode);
				}
				if (rc == 0) {
					// optJSONArray returns null when topicList is absent or not an array, which
					// leaves topics unchanged.
					JSONArray jsonArray = json.optJSONArray(topicListKey);
					if (null != jsonArray) {
						for (int i = 0; i < jsonArray.length(); i++) {
							ActivityInfo item = parseTopic(jsonArray
									.getJSONObject(i), imagePrefix);

							if (null != item) {
								topics.add(item);
							}

						}
					}

				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			rc = 103;
		}
		return rc;

	}

	/**
	 * Key of the count field; parseTopic reads it through this method.
	 */
	public String getCountTotalKey(){
		return "countTotal";

	}

	/**
	 * Reuses the fields of ActivityInfo: topicId goes into startTime, content into title,
	 * introduction into cover, the count total into status and the resolved image URL into link.
	 */
	public ActivityInfo parseTopic(JSONObject json, String pathPrefix) {
		ActivityInfo topicInfo = new ActivityInfo();
		// If content is missing, getString throws and the remaining fields are skipped. The object
		// is still returned with only startTime set, and parse adds it to topics.
		try {
			topicInfo.startTime = json.optLong("topicId");
			topicInfo.title = json.getString("content");
			topicInfo.cover = json.optString("introduction");
			topicInfo.status = json.optInt(getCountTotalKey());
			if(json.has("imageUrl")) {
				topicInfo.link = ResponseParser.resolveUrl(pathPrefix, json
						.getString("imageUrl"));


			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return topicInfo;
	}

}
