/*
 * Turns a treasure-box message into a RoomConfig. parse() reads the scalar box fields directly and
 * passes the embedded awardInfos string to parseAwardInfos, which builds one ItemInfo per array
 * element. Callers read the result through getAwardInfo, which returns null until parse() has run.
 * clear() drops the source JSON, so it belongs after parse(), which logs json.toString() outside
 * its try block.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;
import android.util.Log;

import com.galmeto.kkcommon.struct.ItemInfo;
import com.galmeto.kkcommon.struct.RoomConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 抽奖箱子的解析
 *
 */
public class AwardInfoParser extends JsonBean
{
	private static final String TAG = AwardInfoParser.class.getSimpleName();
	private final String awardInfosKey = "awardInfos";// 奖品列表JSONArray的key 	
	/**
	 * Created fresh on every parse() call, so a second parse replaces the earlier result instead
	 * of merging into it.
	 */
	private RoomConfig awardInfo ;    //获取宝箱信息的返回值实体类
	
	
	public AwardInfoParser(JSONObject json)
	{
		super(json);
	}

	public RoomConfig getAwardInfo()
	{
		return awardInfo;
	}
	
	public void parse() 
	{
		Log.i(TAG, "parse =>" + json.toString());
		try 
		{
			// roomconfig对象
			awardInfo = new RoomConfig();
			
			// 奖品列表信息
			String awardInfos = getStringField(awardInfosKey);
			// An absent or empty awardInfos value still sets an empty list, so the award list is
			// never left unset by this branch.
			if (awardInfos != null && !TextUtils.isEmpty(awardInfos)){
				awardInfo.setAwardInfos(parseAwardInfos(awardInfos));
			}else{
				awardInfo.setAwardInfos(new ArrayList<ItemInfo>());
			}
			
			awardInfo.setAppearTime(getIntField("appearTime"));
			awardInfo.setBoxTime(getIntField("boxTime"));
			awardInfo.setAutoOpen(getIntField("isAutoOpen"));
			awardInfo.setBoxType(getIntField("boxType"));
			awardInfo.setRoomId(getLongField("roomId"));
			awardInfo.setCount(getIntField("count"));
			awardInfo.setSendUserId(getLongField("sendUserId"));
			awardInfo.setOpenRate(getIntField("openRate"));
			awardInfo.setOpenType(getIntField("openType"));
			awardInfo.setTicket(getStringField("ticket"));
		} 
		catch (Exception e) 
		{
			// A failure part-way leaves awardInfo holding only the fields set before the failing
			// step.
			e.printStackTrace();
		}
	}
	
	/**
	 * Missing keys in an element fall back to optInt's 0 and optString's empty string. A
	 * JSONException ends the loop and returns the items already added.
	 */
	private List<ItemInfo> parseAwardInfos(String awardInfos){
		List<ItemInfo> awardInfosList = new ArrayList<ItemInfo>();
		try {
			JSONArray listStr = new JSONArray(awardInfos);
			for (int j = 0; j < listStr.length(); j++) 
			{
				// The cast needs every element to be a JSON object; any other element throws a
				// ClassCastException, which is not caught here but by parse().
				JSONObject emotionJson = (JSONObject) listStr.get(j);
				ItemInfo itemInfo = new ItemInfo();
				itemInfo.setAwardType(emotionJson.optInt("awardType"));
				itemInfo.setName(emotionJson.optString("name"));
				itemInfo.setAwardId(emotionJson.optInt("awardId"));
				itemInfo.setAmount(emotionJson.optInt("amount"));
				itemInfo.setValue(emotionJson.optInt("value"));
				itemInfo.setUnit(emotionJson.optString("unit"));
				awardInfosList.add(itemInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return awardInfosList;
	}

	public void clear() 
	{
		json = null;
	}
}
