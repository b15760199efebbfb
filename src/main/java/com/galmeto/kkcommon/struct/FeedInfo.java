package com.galmeto.kkcommon.struct;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A feed (dynamic) item: a post with pictures, a video or an audio clip, as the server and the
 * local publish database deliver it.
 * Some fields keep names that differ from what they hold: timestamp is the feed id, ownerId the
 * owner's user id, level the praise count, color whether the owner is followed, width the gender,
 * height the actor level, duration the rich level, enabled the actor tag, kind the city, url the
 * nickname and caption the avatar url.
 */
public class FeedInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** status of a post still being published (only the owner sees it, with delete). */
	public static final int STATUS_PUBLISHING = 0;
	/** status of a post that is shown normally. */
	public static final int STATUS_NORMAL = 1;
	/** status of a post that only its owner sees. */
	public static final int STATUS_SELF = 2;
	/** status of a post under review: its "more" button is disabled. */
	public static final int STATUS_CHECKING = 3;

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 3;

	public long timestamp;
	public long ownerId;
	public long startTime;
	public long endTime;
	public long createTime;

	public int type;
	public int feedType;
	public int mediaType;
	public int newsType;
	public int status;
	public int priority;
	public int sequence;
	public int color;
	public int level;
	public int width;
	public int height;
	public int duration;
	public int enabled;
	public int kind;
	public int count;
	public int total;
	public long shareTarget;

	public boolean top;

	public String url;
	public String caption;
	public String sourceUrl;
	public String title;
	public String content;
	public String description;
	public String summary;
	public String topic;
	public String audioTitle;
	public String mediaPath;
	public String imagePathPrefix;
	public String mediaPathPrefix;

	public StringBuilder buffer = new StringBuilder();
	public StringBuilder md5 = new StringBuilder();

	public AccountInfo detail;
	public AccountInfo mediaInfo;
	public AccountInfo attachment;
	public AccountInfo video;

	public ArrayList<LinkInfo> imageItems;
	public ArrayList<VideoInfo2> images;
	public List<VideoInfo2> extraItems;

	/** The description, or the content when there is none. */
	public String getDescriptionText() {
		return !TextUtils.isEmpty(description) ? description : content;
	}

	/** The summary (topic) on one line. */
	public String getSingleLineSummary() {
		String s = !TextUtils.isEmpty(summary) ? summary : topic;
		return s == null ? null : s.replace('\n', ' ').replace('\r', ' ');
	}

	public boolean isTypeTwo() {
		return type == 2;
	}

	public boolean isVideo() {
		return type == 3;
	}

	public boolean isAudio() {
		return type == 4 || newsType == 4;
	}

	public boolean isEnabled() {
		return enabled == 1;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow clone: lists and nested objects are shared between copies.
		return super.clone();
	}
}
