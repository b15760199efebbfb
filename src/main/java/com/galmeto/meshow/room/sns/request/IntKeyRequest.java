/*
 * Requests SnsUrlBuilder2.getIntKeyUrl for a single int index and reads the reply with an
 * AudioListParser. No Context is taken; only the callback reaches the base task.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.AudioListParser;

public class IntKeyRequest extends ForegroundHttpTask {

	private int index;

	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 51100105;
	}

    public IntKeyRequest(int index, ResultCallback<AudioListParser> callback) {
        super(callback);
		this.index = index;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getIntKeyUrl(index);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Returns a new parser on every call, and createResult goes through here.
	 */
	public AudioListParser createParser() {
		return new AudioListParser();
	}


}
