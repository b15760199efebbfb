/*
 * Parses a code-0 report-record response into ReportItem objects appended to records, logging the
 * raw JSON first. parse returns the numeric TagCode, or -1 when TagCode is missing or any step
 * throws. After an exception, records keeps the items added before it.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.userreport.ReportItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserReportListParser extends BaseParser {
	private static final String TAG = UserReportListParser.class.getSimpleName();

	/**
	 * This class never clears records, so repeated parse calls append to it.
	 */
	public List<ReportItem> records;
	/**
	 * Holds the item being filled; after parse it refers to the last record added.
	 */
	private ReportItem currentRecord;

	public UserReportListParser() {
		records = new ArrayList<ReportItem>();
	}

	public void reset() {
	}

	@Override
	public long parse(String jsonStr) {
		DebugLog.info(TAG, "jsonStr->" + jsonStr);

		long rc = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					rc = Long.parseLong(tagCode);
				}
				if (rc == 0) {

					// getString throws when recordList is absent, which makes parse return -1 even
					// though TagCode was 0.
					String recordList = json.getString("recordList");
                    if (!TextUtils.isEmpty(recordList)) {
                        JSONArray jsArray = new JSONArray(recordList);
                        for (int i = 0; i < jsArray.length(); i++) {
                            currentRecord = new ReportItem();

                            // A non-object element throws ClassCastException, which is caught
                            // below and makes parse return -1.
                            JSONObject jo = (JSONObject) jsArray.get(i);

                            // Each field is set only when its key is present. Absent keys keep the
                            // defaults of ReportItem (record time in startTime, reopen time in endTime).
                            if (jo.has("userId"))
                                currentRecord.setId(jo.getLong("userId"));
                            if (jo.has("nickname"))
                                currentRecord.setName(jo.getString("nickname"));
                            if (jo.has("processDesc"))
                                currentRecord.setResult(jo.getString("processDesc"));
                            if (jo.has("recordstr"))
                                currentRecord.setStartTime(jo.getString("recordstr"));
                            if (jo.has("reOpenstr"))
                                currentRecord.setEndTime(jo.getString("reOpenstr"));

                            records.add(currentRecord);
                        }
                    }
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			rc = -1;
		}

		return rc;
	}
}
