/*
 * Parses the ParkList field into a list of RoomPark slots in the order they arrive. A slot with
 * state 0 or no state is added as a fresh RoomPark with nothing set; any other state copies
 * whichever optional fields are present. The list is created in the constructor, so getParks
 * returns an empty list before parse runs or when the field is empty.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.RoomPark;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车排队列表
 */
public class ParkListParser extends JsonBean {
	private final String TAG = "RoomParkParser";
	 private ArrayList<RoomPark> parks;
	 /**
	  * Holds the slot being built in the loop; after parse it refers to the last element handled.
	  */
	 private RoomPark currentPark;

	public ParkListParser(JSONObject jsonObj) {
		super(jsonObj);
		parks = new ArrayList<RoomPark>();
	}

	public void parse() {
		String parkStr = getStringField("ParkList");
		if(!TextUtils.isEmpty(parkStr)){
			try {
				JSONArray parkArr = new JSONArray(parkStr);
				int len = parkArr.length();
				DebugLog.info(TAG, "parkList len=" + len);
				for(int i=0;i<len;i++){
					JSONObject parkJo = (JSONObject)parkArr.get(i);
					DebugLog.info(TAG, "parkJo=" + parkJo);
					currentPark = new RoomPark();
					// An absent state counts as 0, which is the empty-slot case.
					int state = 0;
					if(parkJo.has("state")){
						state = parkJo.getInt("state");
					}
					// 空车位
					if(state == 0){
						parks.add(currentPark);
					}else{
						currentPark.state = state;
						// Each field is copied only when its key is present, so missing keys keep
						// the RoomPark defaults; for example, a slot with state 1 and only userId
						// gets that state and userId and nothing else.
						if(parkJo.has("parkPrice")){
							currentPark.parkPrice = parkJo.getInt("parkPrice");
						}
						if(parkJo.has("userId")){
							// userId is read as a long, as RoomPark keeps it.
							currentPark.userId = parkJo.getLong("userId");
						}
						if(parkJo.has("doTime")){
							currentPark.parkDuration = parkJo.getLong("doTime");
						}
						if(parkJo.has("carPhotoUrl")){
							currentPark.carThumbUrl = parkJo.getString("carPhotoUrl");
						}
						if(parkJo.has("carIconUrl")){
							currentPark.carIconUrl = parkJo.getString("carIconUrl");
						}
						if(parkJo.has("nickname")){
							currentPark.userName = parkJo.getString("nickname");
						}
						if(parkJo.has("carPrice")){
							currentPark.carPrice = parkJo.getLong("carPrice");
						}
						if(parkJo.has("carName")){
							currentPark.carName = parkJo.getString("carName");
						}
						if(parkJo.has("priceIncrement")){
							currentPark.priceIncrement = parkJo.getInt("priceIncrement");
						}
						
						DebugLog.info(TAG, "add " + currentPark);
						parks.add(currentPark);
					}
				}
			} catch (JSONException e) {
				// A JSON error stops the loop, and slots added before it stay in parks. The cast
				// of each element is not covered by this catch: an element that is not an object
				// throws ClassCastException out of parse.
				DebugLog.error(TAG, "json e:" + e.getMessage());
				e.printStackTrace();
			}
		}else{
			DebugLog.error(TAG, "parkListStr null");
		}
	}
	
	public ArrayList<RoomPark> getParks(){
		return this.parks;
	}
}
