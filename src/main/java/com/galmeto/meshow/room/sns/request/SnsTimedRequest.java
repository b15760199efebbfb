/*
 * Fetches an activity list for a user and target pair, with the app's version code added to the
 * URL, and parses it with a new ActivityListParser. equals and hashCode combine userId and
 * targetId with the base class's equality, so repeated requests for the same pair compare equal.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ActivityListParser;

public class SnsTimedRequest extends ForegroundHttpTask {

	private long userId;
 	private long targetId;
    @Override
    public  BaseParser createResult() {
		return createParser();
	}

 	private Context context;

  	public SnsTimedRequest(Context context, long userId, long targetId, ResultCallback<ActivityListParser> callback) {
		super(context, callback);
		this.context = context;
		this.userId = userId;
		this.targetId = targetId;
	}

 	@Override
 	public String getUrl() {
 		// The version code is read on each call and converted to a decimal string; for example,
 		// code 412 is passed as "412".
 		return SnsUrlBuilder2.getRoomVersionUrl(userId, targetId, String.valueOf(CommonUtil.getVersionCode()));
	}

 	public ActivityListParser createParser() {
		return new ActivityListParser();
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}

	@Override
	public int getId() {
		return 50001002;
	}

 	@Override
 	public boolean equals(Object o) {
 		if (this == o) return true;
 		if (o == null || getClass() != o.getClass()) return false;
 		if (!super.equals(o)) return false;

 		SnsTimedRequest that = (SnsTimedRequest) o;

 		if (userId != that.userId) return false;
 		return targetId == that.targetId;

 	}

 	@Override
 	public int hashCode() {
 		int result = super.hashCode();
 		// Each long is folded to an int by XORing its high and low 32 bits, as Long.hashCode does;
 		// userId 5 gives 5, and 4294967296 (2^32) gives 1.
 		result = 31 * result + (int) (userId ^ (userId >>> 32));
 		result = 31 * result + (int) (targetId ^ (targetId >>> 32));
 		return result;
 	}
}
