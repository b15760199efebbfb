/*
 * Requests a list through SnsUrlBuilder2.getBannerUrlWithLocation from a type and a sort type and
 * parses it with BannerListParser; equality and hashing are defined on the super state plus type.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;

public class FollowListRequest extends HttpTask {

	public static int defaultPageSize = 3;
	public static int defaultPageNo = 0;
	private int type;
	private int sortType;
	
	public FollowListRequest( ResultCallback<BannerListParser> resultCallback, int type, int sortType) {
		super(resultCallback);
		// sortType is stored here, and getUrl passes it on.
		this.type = type;
		this.sortType = sortType;
	}

    @Override
    public int getId() {
        return 50002002;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getBannerUrlWithLocation(type, sortType);
	}
	
	@Override
	public boolean reset() {
		return true;
	}
	
	@Override
	public BaseParser createResult() {
		return new BannerListParser();
	}

    /**
     * Equal only for the exact same class, with equal super state and equal type; a subclass
     * instance never matches because getClass is compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FollowListRequest that = (FollowListRequest) o;

        return type == that.type;

    }

    /**
     * Kept consistent with equals by mixing only super.hashCode and type: with super hash h and
     * type 2 the result is 31*h + 2.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + type;
        return result;
    }
}
