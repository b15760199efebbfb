/*
 * Turns a quiz-activity notice response into an AnswerNoticeInfo, and also an AnswerRoomInfo with
 * stream addresses when the activity state is 1. A nonzero TagCode returns before any field is
 * touched, and any exception yields -1.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.struct.AnswerNoticeInfo;
import com.galmeto.meshow.struct.AnswerRoomInfo;

import org.json.JSONObject;

public class AnswerNoticeParser extends BaseParser {

	private AnswerNoticeInfo noticeInfo;
	private AnswerRoomInfo roomInfo;
	public int activityState = 0;

	public AnswerNoticeInfo getNoticeInfo() {
		return noticeInfo;
	}

	public AnswerRoomInfo getRoomInfo() {
		return roomInfo;
	}

	@Override
	public long parse(String jsonStr) {
		DebugLog.info("AddPraiseParser", "jsonStr->" + jsonStr);
		long tag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String code = json.getString("TagCode");
				if (code != null)
					tag = Long.parseLong(code);
				if (tag != 0) {
					return tag;
				}
			}
			activityState = getInt2("activityState");
			noticeInfo = new AnswerNoticeInfo();
			noticeInfo.activityPoster = getString3("activityPoster");
			noticeInfo.activityPosterBig = getString3("activityPosterBig");
			noticeInfo.activityName = getString3("activityName");
			// optLong leaves -1 when nextTime is absent.
			noticeInfo.nextTime = json.optLong("nextTime", -1);
			noticeInfo.systemTime = getLong2("systemTime");
			// Money fields arrive scaled by 100. The bonus is truncated to a whole number, so 1250
			// gives 12, while amount and totalAmount keep the fraction, so 1250 gives 12.5.
			noticeInfo.bonus = (int) (getLong2("bonus") / 100f);
			noticeInfo.amount = getLong2("amount") / 100f;
			noticeInfo.totalAmount = getLong2("totalAmount") / 100f;
			noticeInfo.weeklyRanking = getInt2("weeklyRanking");
			noticeInfo.revivalCount=getInt2("revivalCount");
			// For any other state roomInfo is not reassigned, so it keeps whatever an earlier
			// parse left, or null.
			if (activityState == 1) {
				roomInfo = new AnswerRoomInfo();
				roomInfo.liveAddress = getString3("liveAddress");
				roomInfo.nodeAddress = getString3("nodeAddress");
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = -1;
		}
		return tag;
	}

}
