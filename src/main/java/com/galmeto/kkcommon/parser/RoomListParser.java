/*
 * Parses a paged room list response. On TagCode 0 it reads totals, title, index and path prefix,
 * appends the rooms built by ResponseParser.parseRoomList to roomList, and may seed the
 * application's stored city id. The result is TagCode, or -1 when it is missing or parsing fails.
 * Several getters are aliases over the same fields, and release drops the list once the parser is
 * no longer needed.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CityIdStore;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomListParser extends BaseParser {

	private final String tag = "RoomParser";
	private final String roomListKey = "roomList";
	private final String fansListKey = "fansList";
	private final String pageTotalKey = "pageTotal";
	private final String pathPrefixKey = "pathPrefix";
	private final String roomTotalKey = "roomTotal";
	private final String recordCountKey = "recordCount";
	private final String titleNameKey = "titleName";
	private final String cityIdKey = "cityId";
	public final String roomListIndexKey = "roomListIndex";

	protected String pathPrefix;
	/**
	 * Created once in the constructor and appended to by every successful parse, so reusing one
	 * parser accumulates rooms across pages; release sets it to null.
	 */
	private ArrayList<RoomNode> roomList;
	private int roomListIndex;
	private int recordCount;
	private int roomTotal;
	private int pageTotal;
	private String titleName;

	public int getRoomListIndex(){
		return roomListIndex;
	}
	
	public ArrayList<RoomNode> getRoomList() {
		return roomList;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public String getPathPrefix() {
		return pathPrefix;
	}

	public int getRoomTotal() {
		return roomTotal;
	}

	public RoomListParser() {
		roomList = new ArrayList<RoomNode>();
	}

	@Override
	public long parse(String jsonString) {
		DebugLog.info(tag, "jsonStr->" + jsonString);
		long ret = -1;
		try {
			json = new JSONObject(jsonString);

			if (json.has("TagCode")) {
				String tagcode = json.getString("TagCode");
				ret = tagcode != null ? Long.parseLong(tagcode) : -1;
				if (ret == 0) {

					// pathPrefix is read before the list because parseRoomList receives it;
					// without the key it keeps its previous value.
					if (json.has(pathPrefixKey)) {
						pathPrefix = json.getString(pathPrefixKey);
					}
					if (json.has(roomTotalKey)) {
						roomTotal = json.getInt(roomTotalKey);
					}
					if (json.has(recordCountKey)) {
						recordCount = json.getInt(recordCountKey);
					}
					// optString gives an empty string when titleName is absent, so this field is
					// overwritten on every successful parse, unlike the keyed fields above.
					titleName = json.optString(titleNameKey);
					if(json.has(roomListIndexKey)){
						roomListIndex = json.getInt(roomListIndexKey);
					}

					String list = getString3(roomListKey);
					// Rooms come from roomList when it is non-empty; otherwise fansList is parsed
					// with the same prefix.
					if (!TextUtils.isEmpty(list)) {
						roomList.addAll(ResponseParser.parseRoomList(list, pathPrefix));
					} else if (null != getString3(fansListKey)) {
						roomList.addAll(ResponseParser.parseRoomList(getString3(fansListKey), pathPrefix));
					}

					pageTotal = getInt2(pageTotalKey);
					
					int cityId = getInt2(cityIdKey);
					// Only a positive cityId is used. The application's location is loaded from
					// CityIdStore when not yet present, and the id is written only when the stored
					// one is not positive, so a known city is kept.
					if(cityId > 0){
						if (KKCommonApplication.getInstance().location == null)
							KKCommonApplication.getInstance().location = new CityIdStore().readLocation();
						if(KKCommonApplication.getInstance().location.getCityId() <= 0)
							KKCommonApplication.getInstance().location.setCityId(cityId);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	public ArrayList<RoomNode> getList() {
		return getRoomList();
	}

	public ArrayList<RoomNode> getRooms() {
		return getRoomList();
	}

	public int getTotal() {
		return getPageTotal();
	}

	public int getTotalCount() {
		return getRoomTotal();
	}

	public String getTitleName() {
		return titleName;
	}

	/**
	 * After this, getRoomList and its aliases return null, so call it only when the parser is no
	 * longer needed.
	 */
	public void release() {
		json = null;
		if (roomList != null) {
			roomList.clear();
		}
		roomList = null;
	}
}
