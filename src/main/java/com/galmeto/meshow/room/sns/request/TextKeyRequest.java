/*
 * Requests SnsUrlBuilder2.getTextKeyUrl for a text value and reads the reply with a SimpleParser.
 * It also supplies a list of result codes through getIgnoredCodes.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class TextKeyRequest extends ForegroundHttpTask {

	private String text;

	@Override
	public BaseParser createResult() {
		return createParser();
	}

    public TextKeyRequest(Context context, String text, ResultCallback<SimpleParser> callback) {
        super(context, callback);
		this.text = text;
    }

	@Override
	public int getId() {
		return 51050418;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getTextKeyUrl(text);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public long[] getIgnoredCodes() {
		// The list includes 0. The three ten-digit codes exceed the int range, which is why the
		// array is long[]. A new array is built on every call, so no caller shares or alters
		// another's copy.
		return new long[]{0L, 30001004L, 30001011L,
				10000000L,
				10000001L,
				20001001L,
				5105041804L, 5105041805L, 5105041806L,};
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}
}
