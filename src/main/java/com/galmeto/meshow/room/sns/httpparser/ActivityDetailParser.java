/*
 * Turns one JSON response into an ActivityDetail when the response's TagCode is zero, reading each
 * field from the parsed object in the inherited json field. The result is the server's TagCode. It
 * becomes 92 when a successful response has no usable activity URL, and 103 when parsing throws.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.ActivityDetail;

import org.json.JSONObject;

public class ActivityDetailParser extends BaseParser {
	/**
	 * Stays null until a response with TagCode zero is parsed, and is replaced by a new object on
	 * each such parse.
	 */
	public ActivityDetail activityDetail;

	public void reset() {
		
	}

	@Override
	public long parse(String jsonStr) {
		// Stays -1 when the response has no TagCode key.
		long TagCode = -1L;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String resTag = json.getString("TagCode");
				if (resTag != null) {
					TagCode = Long.parseLong(resTag);
				}
				if (TagCode == 0L) {
					activityDetail = new ActivityDetail();
					
					activityDetail.activityIcon = getString3("activityIcon");
					activityDetail.statisticUnit = getString3("statisticUnit");
					activityDetail.giftId = getInt2("giftId");
					activityDetail.androidIcon = getString3("androidIcon");
					activityDetail.activityUrl = getString3("activityUrl");
					activityDetail.backgroundRgb = getString3("backgroundRgb");
					activityDetail.textRgb = getString3("textRgb");
					activityDetail.order = getInt2("order");
					activityDetail.totalCount = getInt2("totalCount");
					activityDetail.diffCount= getInt2("diffCount");
					activityDetail.roomShowType = getInt2("roomShowType");
					activityDetail.familyDiffCount = getInt2("familyDiffCount");
					activityDetail.familyOrder = getInt2("familyOrder");
					activityDetail.familyTotalCount = getInt2("familyTotalCount");
					// A blank URL or the literal text "null" turns an otherwise successful parse
					// into code 92, but activityDetail is still filled in.
					if(TextUtils.isEmpty(activityDetail.activityUrl) || "null".equals(activityDetail.activityUrl)){
						TagCode = 92;
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// Any failure, including a TagCode that is not a number, yields 103.
			TagCode = 103;
		}
		return TagCode;
	}

}
