/*
 * Plain HttpTask, not a foreground one, that fetches a message list for a type, optionally with
 * extra data, and parses it with a BannerListParser.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;

public class MessageListRequest extends HttpTask {

	public static int MODE_FIRST = 1;
	public static int MODE_SECOND = 2;

	private int type;
	/**
	 * Sent in the URL but left out of equals and hashCode.
	 */
	private final boolean withExtra;

	public MessageListRequest (ResultCallback<BannerListParser> callback, int type, boolean withExtra) {
		super(callback);
		this.type = type;
		this.withExtra = withExtra;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getMessageListUrl(type, withExtra);
	}

	@Override
	public BaseParser createResult() {
		return new BannerListParser();
	}

	public boolean isEnabled(){
		return true;
	}

	@Override
	public int getId() {
		return 50002002;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		MessageListRequest that = (MessageListRequest) o;

		// Only type is compared, so two requests differing just in withExtra are treated as equal.
		return type == that.type;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Mixes in type only, matching the fields equals compares.
		result = 31 * result + type;
		return result;
	}
}
