/*
 * Parses the nearby-room response. When TagCode is RESULT_OK it records pathPrefix, total and the
 * city id, then appends rooms from actorNearby, or from fansList when actorNearby is empty. The
 * paging getters derive their values from total and the pageSize given to the constructor.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * get NearbyRoom List parser
 */
public class NearbyParser extends RoomListParser {

	/**
	 * @param pageSize
	 *            number of rooms per page
	 */
	public NearbyParser(int pageSize) {
		this.pageSize = pageSize;
		actors = new ArrayList<RoomNode>();
	}

	@Override
	public ArrayList<RoomNode> getRoomList() {
		return actors;
	}

	@Override
	public int getPageTotal() {
		// This rounds up, so a partial last page counts: 45 rooms at 20 per page gives 3
		// pages. A pageSize of zero or less falls back to 20.
		int size = pageSize > 0 ? pageSize : 20;
		return (total + size - 1) / size;
	}

	@Override
	public String getPathPrefix() {
		return nearbyPathPrefix;
	}

	@Override
	public int getRoomTotal() {
		return total;
	}

	@Override
	public long parse(String json) {
		long tag = -1;

		DebugLog.info(tagName, "jsonStr->" + json);
		try {
			// The body is kept in json, so the getString calls below read from it.
			this.json = new JSONObject(json);

			if (this.json.has(tagCodeKey)) {
				String tagCodeStr = this.json.getString(tagCodeKey);

				tag = tagCodeStr != null ? Long.parseLong(tagCodeStr) : -1;
			}
			
			// All fields are read only on success. On any other tag, the prefix, total and list
			// keep their earlier values.
			if (tag == RESULT_OK) {
				if (this.json.has(pathPrefixKey)) {
					nearbyPathPrefix = this.json.getString(pathPrefixKey);
				}

				if (this.json.has(totalKey)) {
					total = this.json.getInt(totalKey);
				}

				// A missing cityId gives 0, and that 0 is still written to CommonSettings.
				int cityId = this.json.optInt(cityIdKey);
				CommonSettings.getInstance().setIpCityId(cityId);
				
				// When both lists are present, only actorNearby is used. fansList is the fallback
				// when actorNearby is missing or empty.
				String actorNearbyStr = getString(actorNearbyKey);
				if (!TextUtils.isEmpty(actorNearbyStr)) {
					// addAll appends, so parsing twice on one instance doubles the list.
					actors.addAll(ResponseParser.parseRoomList(actorNearbyStr, nearbyPathPrefix));
				}else if(!TextUtils.isEmpty(getString(fansListKey))){
					actors.addAll(ResponseParser.parseRoomList(getString(fansListKey), nearbyPathPrefix));
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a non-numeric TagCode, gives -1. Rooms already added stay.
			tag = -1;
		}

		return tag;
	}

	@Override
	public void release() {
		// actors ends up null, so getRoomList returns null after release.
		json = null;
		if (actors != null) {
			actors.clear();
		}
		actors = null;
	}
	

	private final String tagName = "NearByParser";
	
	private final String actorNearbyKey = "actorNearby";
	private final String fansListKey = "fansList";
	private final String pathPrefixKey = "pathPrefix";
	private final String totalKey = "total";
	private final String cityIdKey = "cityId";

	protected String nearbyPathPrefix;

	private ArrayList<RoomNode> actors;

	/** total room on server */
	private int total;

	private int pageSize = 20;

}
