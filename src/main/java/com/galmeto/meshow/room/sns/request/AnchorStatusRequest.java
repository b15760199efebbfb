/*
 * Builds a request from an anchorId whose URL comes from SnsUrlBuilder2.getAnchorStatusUrl. Its
 * reply parser is an IdHolder seeded with the same id, as in AnchorInfoRequest, but the URL and
 * the fixed id differ.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.IdHolder;

public class AnchorStatusRequest extends ForegroundHttpTask {

	private long anchorId;

	@Override
	public int getId() {
		return 20006027;
	}

    public AnchorStatusRequest(Context context, long anchorId) {
        super(context);
		this.anchorId = anchorId;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getAnchorStatusUrl(anchorId);
	}

	@Override
	public BaseParser createResult() {
		// A new IdHolder is made on every call, carrying the anchorId used in getUrl.
		return new IdHolder(anchorId);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}


}
