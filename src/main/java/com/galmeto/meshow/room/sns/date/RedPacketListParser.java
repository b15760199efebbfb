/*
 * Parses the redList field into RedPacketRecord entries that carry only the sender side: packet
 * id, sender id and nickname, portrait and send time. parse reads the text and hands it to
 * parseRedList, which appends to redPackets; reset clears the JSON reference but keeps the list.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.RedPacketRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包列表
 */
public class RedPacketListParser extends JsonBean {
	private static final String TAG = RedPacketListParser.class
			.getSimpleName();

	// 红包列表
	private ArrayList<RedPacketRecord> redPackets;

	private final String keyRedList = "redList";

	public RedPacketListParser(JSONObject jsonObj) {
		super(jsonObj);
		redPackets = new ArrayList<RedPacketRecord>();
	}
	
	public ArrayList<RedPacketRecord> getRedPackets() {
		return redPackets;
	}

	public void parse() {
		// json.toString runs outside the try, so parse requires json to be non-null, which no
		// longer holds after reset.
		DebugLog.info(TAG, "RedPacket Parser = " + json.toString());
		try {
			String redList = getStringField(keyRedList);
			if (redList != null) {
				parseRedList(redList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys absent from an element leave that record's defaults, and the record is added
	 * regardless, so an element {} still adds one empty record.
	 */
	private void parseRedList(String red) {
		try {
			JSONArray redArr = new JSONArray(red);
			for(int i=0;i< redArr.length();i++) {
				RedPacketRecord redRec = new RedPacketRecord();
				JSONObject redJo = (JSONObject) redArr.get(i);
				if(redJo.has("redPaperId")) {
					redRec.redPaperId = redJo.getString("redPaperId");
				}
				if(redJo.has("sUserId")) {
					redRec.senderUserId = redJo.getLong("sUserId");
				}
				if(redJo.has("sNickname")) {
					redRec.senderNickname = redJo.getString("sNickname");
				}
				if(redJo.has("portrait_path_128")) {
					redRec.portrait = redJo.getString("portrait_path_128");
				}
				if(redJo.has("giveTime")) {
					redRec.giveTime = redJo.getLong("giveTime");
				}
				redPackets.add(redRec);
			}
		} catch (JSONException e) {
			// On a JSON error the loop stops and earlier records remain; an element that is not an
			// object throws ClassCastException, which the catch in parse handles.
			e.printStackTrace();
		}
		
	}

	public void reset() {
		json = null;
	}

}
