/*
 * ForegroundHttpTask with no parameters that fetches the profile config URL, parses the reply with
 * an AddPraiseParser2 and supplies its own result code list through getIgnoredCodes.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser2;

public class ProfileConfigRequest extends ForegroundHttpTask {

	@Override
	public BaseParser createResult() {
		return createParser();
	}

	public ProfileConfigRequest(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getProfileConfigUrl();
	}

	public AddPraiseParser2 createParser() {
		return new AddPraiseParser2();
	}

	@Override
	public int getId() {
		return 51050417;
	}
	
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public long[] getIgnoredCodes() {
		return new long[]{
				0L, 30001004L, 30001011L, 10000000L,
				10000001L, 20001001L};
	}
}
