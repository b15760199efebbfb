/*
 * Looks up by a keyword through SnsUrlBuilder2.getUserInfosUrl and parses results with
 * RoomListParser; equality and hashing cover the super state plus the keyword, with null handled
 * on both sides.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class KeywordSearchRequest extends HttpTask {

	private String keyword;

	public KeywordSearchRequest( String keyword, ResultCallback<RoomListParser> resultCallback) {
		super(resultCallback);
		this.keyword = keyword;
	}

    @Override
    public int getId() {
        return 10002033;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getUserInfosUrl(keyword);
	}
	
	@Override
	public BaseParser createResult() {
		return createParser();
	}

    /**
     * A null keyword equals only another null keyword; a non-null one uses String.equals, which
     * returns false when the other keyword is null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        KeywordSearchRequest that = (KeywordSearchRequest) o;

        if (keyword != null) {
            return keyword.equals(that.keyword);
        } else {
            return that.keyword == null;
        }

    }

    /**
     * A null keyword contributes 0, so the result is just 31 times the super hash, matching how
     * equals pairs null keywords.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (keyword != null ? keyword.hashCode() : 0);
        return result;
    }

    public RoomListParser createParser() {
        return new RoomListParser();
    }
}
