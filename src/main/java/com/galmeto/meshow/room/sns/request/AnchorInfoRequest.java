/*
 * Builds one HTTP request for an anchor. The URL comes from SnsUrlBuilder2.getAnchorInfoUrl for
 * the stored anchorId, and each reply is read by a new IdHolder that carries that same id.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.IdHolder;

public class AnchorInfoRequest extends ForegroundHttpTask {

	private long anchorId;

	@Override
	public int getId() {
		return 20006026;
	}

    public AnchorInfoRequest(Context context, long anchorId) {
        super(context);
		this.anchorId = anchorId;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getAnchorInfoUrl(anchorId);
	}

	@Override
	public BaseParser createResult() {
		// Each call builds a fresh IdHolder seeded with the anchorId that also went into the URL.
		return new IdHolder(anchorId);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}


}
