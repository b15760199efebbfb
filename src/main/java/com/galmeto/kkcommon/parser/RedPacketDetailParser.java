/*
 * Parses a list of red packets with their receive records. When TagCode is RESULT_OK, each object
 * in list becomes a RedPacketDetail appended to redPackets. Each nested getList array becomes that
 * entry's receiveRecords, as TaskRecord items. Any JSON error makes parse return -1.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.TaskRecord;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketDetailParser extends BaseParser {
	@Override
	public long parse(String json) {
		long tag = -1;

		DebugLog.info(this.tag, "jsonStr->" + json);
		try {
			this.json = new JSONObject(json);

			if (this.json.has(tagCodeKey)) {
				String tagCodeStr = getString(tagCodeKey);

				// An empty TagCode gives -1, as in the config parser.
				tag = (!TextUtils.isEmpty(tagCodeStr)) ? Long.parseLong(tagCodeStr) : -1;
			}
			
			if (tag == RESULT_OK) {
				// The array arrives through optString as JSON text and is parsed again below. A
				// missing key gives "" and no entries.
				String redPacketListJsonStr = getString(listKey);

				if(!TextUtils.isEmpty(redPacketListJsonStr)) {
					JSONArray jsonarray = new JSONArray(redPacketListJsonStr);
					if(jsonarray != null && jsonarray.length() > 0) {
						JSONObject item = null;
						int length = jsonarray.length();
						for(int i = 0; i < length; i++) {
							// A non-object element throws JSONException, which ends the whole
							// parse with -1. Entries added before it stay in redPackets.
							item = jsonarray.getJSONObject(i);
							RedPacketDetail bean = new RedPacketDetail();
							
							bean.sendId = readString(item, sendIdKey);
							bean.userId = readLong(item, userIdKey);
							bean.gender = readInt(item, genderKey);
							bean.nickName = readString(item, nickNameKey);
							bean.portraitOriginal = readString(item, portraitOriginalKey);
							bean.portrait1280 = readString(item, portrait1280Key);
							bean.portrait256 = readString(item, portrait256Key);
							bean.portrait128 = readString(item, portrait128Key);
							bean.portrait48 = readString(item, portrait48Key);
							bean.amount = readLong(item, amountKey);
							bean.count = readInt(item, countKey);
							bean.state = readInt(item, stateKey);
							bean.dtime = readLong(item, dtimeKey);

							// When getList is missing or empty, receiveRecords is not assigned and
							// keeps whatever RedPacketDetail starts with.
							String redPacketTaskRecordListJsonStr = readString(item, getListKey);
							if(!TextUtils.isEmpty(redPacketTaskRecordListJsonStr)) {
								JSONArray jsonarray2 = new JSONArray(redPacketTaskRecordListJsonStr);
								if(jsonarray2 != null && jsonarray2.length() > 0) {
									JSONObject json2 = null;
									int length2 = jsonarray2.length();
									ArrayList<TaskRecord> getList = new ArrayList<>();
									for(int a = 0; a < length2; a++) {
										json2 = jsonarray2.getJSONObject(a);
										TaskRecord record = new TaskRecord();
										
										// Records reuse the userId, nickName, amount and dtime
										// keys of the outer entry, read from the inner object,
										// into taskId, taskName, startTime and endTime.
										record.taskId = readLong(json2, userIdKey);
										record.taskName = readString(json2, nickNameKey);
										record.startTime = readLong(json2, amountKey);
										record.endTime = readLong(json2, dtimeKey);
										
										getList.add(record);
									}
									bean.receiveRecords = getList;
								}
							}
							
							// Entries are appended, so a second parse on one instance adds to the
							// first list.
							redPackets.add(bean);
						}
					}
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			tag = -1;
		}

		return tag;
	}

	public ArrayList<RedPacketDetail> getRedPackets() {
		return redPackets;
	}

	/**
	 * Log tag for DebugLog.
	 */
	private final String tag = "RedPacketConfigParser";
	private final String listKey = "list";

	private final String sendIdKey = "sendId";
	private final String userIdKey = "userId";
	private final String genderKey = "gender";
	private final String nickNameKey = "nickName";
	/**
	 * One key for each stored portrait size. The sizes come from the server's field names.
	 */
	private final String portraitOriginalKey = "portrait_path_original";
	private final String portrait1280Key = "portrait_path_1280";
	private final String portrait256Key = "portrait_path_256";
	private final String portrait128Key = "portrait_path_128";
	private final String portrait48Key = "portrait_path_48";
	private final String amountKey = "amount";
	private final String countKey = "count";
	private final String stateKey = "state";
	private final String dtimeKey = "dtime";

	private final String getListKey = "getList";

	private ArrayList<RedPacketDetail> redPackets = new ArrayList<RedPacketDetail>();

}
