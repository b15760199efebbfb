/*
 * Reads a comment list response into VideoInfo2 objects that are appended to the public comments
 * list. parse checks TagCode, reads the path prefix once and hands each "commentList" element to
 * the static parseComment. parseComment copies one comment's fields into general-purpose
 * VideoInfo2 slots.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.VideoInfo2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListParser extends BaseParser {
	private final String commentListKey = "commentList";
	private final String pathPrefixKey = "pathPrefix";

	private String pathPrefix;

	/**
	 * parse never clears this list, so repeated calls append to it.
	 */
	public List<VideoInfo2> comments;
	public CommentListParser() {
		comments = new ArrayList<VideoInfo2>();
	}

	@Override
	public long parse(String jsonString) {
		long code = -1;
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String tmpCode = json.optString("TagCode");
				if (tmpCode != null) {
					code = Long.parseLong(tmpCode);
				}
				if (code != 0) {
					return code;
				}
				pathPrefix = getString3(pathPrefixKey);
				JSONArray rooms = json.optJSONArray(commentListKey);

				if (rooms != null) {
					for (int i = 0; i < rooms.length(); i++) {
						JSONObject object = rooms.getJSONObject(i);
						comments.add(parseComment(object, pathPrefix));
					}
				}
			}
		} catch (Exception e) {
			// Any exception turns the result into 103; comments added before the failure stay in
			// the list.
			e.printStackTrace();
			code = 103;
		}
		return code;
	}

	/**
	 * Maps one comment object onto VideoInfo2 slots: the comment id goes to itemId, the news id to
	 * roomId, the author to ownerId, the praise count to width, the praise flag to height and the
	 * nickname to coverUrl. Its own catch means a bad field still returns a partly filled object,
	 * which the caller adds.
	 */
	public static VideoInfo2 parseComment(JSONObject object, String pathPrefix) {
		VideoInfo2 comment = new VideoInfo2();
		try {
			comment.itemId = object.optLong("commentId");
			comment.roomId = object.optLong("newsId");
			comment.ownerId = object.optLong("userId");

			comment.width = object.optInt("praiseNum");
			comment.height = object.optInt("isPraise");
			comment.coverUrl = object.optString("nickName");
			comment.title = object.optString("content");
			String url = object.optString("portrait_path");
			// optString turns a JSON null into the text "null", which is checked here. With an
			// empty pathPrefix no URL is built and videoUrl is "".
			if (!url.equals("null") && !pathPrefix.equals("")) {
				comment.videoUrl = ResponseParser.resolveUrl(pathPrefix, url);
			} else {
				comment.videoUrl = "";
			}

			comment.timestamp = object.optLong("commentTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comment;
	}

}
