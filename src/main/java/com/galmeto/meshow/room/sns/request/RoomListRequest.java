/*
 * Declares a parameterless request whose URL comes from SnsUrlBuilder2.getUserAssetsV2Url and
 * whose reply is parsed by a new CouponParser. It does not override reset, so the HttpTask
 * behaviour for reset applies.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.CouponParser;

public class RoomListRequest extends HttpTask {
	public RoomListRequest(ResultCallback<CouponParser> resultCallback) {
		super(resultCallback);
	}

    @Override
    public int getId() {
        return 10005072;
    }

    @Override
	public String getUrl() {
		return SnsUrlBuilder2.getUserAssetsV2Url();
	}

	@Override
	public BaseParser createResult() {
        return new CouponParser();
	}
}
