/*
 * Parses a weekly gift ranking: for each gift in rankList it builds a ChatMessage whose
 * attachments hold that gift's actor and user rankings, and it records the overall totalCount.
 * Work happens only when TagCode is 0. Items are appended to rankItems, which parse never clears,
 * so reusing one parser accumulates results.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ExtendedRoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.struct.ChatMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeekGiftWholeTopThreeRankingParser extends BaseParser {

	
	private final String tag = "WeekGiftWholeTopThreeRankingParser";
	/** 总数据 */
	private final String keyRankList = "rankList";
	private final String keyGiftId = "giftId";
	private final String keyGiftName = "giftName";
	private final String keyGiftPrice = "giftPrice";
	private final String keyGiftPic = "giftPic";
	private final String keyActorRankList = "actorRankList";
	private final String keyUserRankList = "userRankList";
	private final String keyTotalCount = "totalCount";
	
	/** 每个礼物的排行数据 */
	private ArrayList<ChatMessage> rankItems = new ArrayList<ChatMessage>();

	private int totalCount;

	public ArrayList<ChatMessage> getRankItems() {
		return rankItems;
	}
	
	@Override
	public long parse(String jsonStr) {
		// Runs before the local tag below is declared, so it logs with the tag field.
		DebugLog.info(tag, "jsonStr->" + jsonStr);
		long tag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String code = json.getString("TagCode");
				if (code != null) tag = Long.parseLong(code);
				if (tag == 0) {
					// optString gives the empty string for a missing key, which the isEmpty check
					// then skips.
					String rankListResponse = json.optString(keyRankList);
					if (!TextUtils.isEmpty(rankListResponse)){
						JSONArray giftArray = new JSONArray(rankListResponse);
						if (giftArray != null && giftArray.length() > 0){
							for (int i = 0; i < giftArray.length(); i += 1){
								// A non-object element throws ClassCastException. It is caught
								// below, so the method returns -1 with earlier gifts kept.
								JSONObject item = (JSONObject) giftArray.get(i);
								if (item != null){
									// Gift id, name, price and picture go into userId, content,
									// sendTime and nickname; the top three into attachments.
									ChatMessage rankItem = new ChatMessage();
									rankItem.userId = item.optLong(keyGiftId);
									rankItem.content = item.optString(keyGiftName);
									rankItem.sendTime = item.optLong(keyGiftPrice);
									rankItem.nickname = item.optString(keyGiftPic);
									// The two lists are parsed separately so each can be marked
									// with its own type below.
									String actorRankList = item.optString(keyActorRankList);
									ArrayList<ExtendedRoomNode> actorItems = new ArrayList<ExtendedRoomNode>();
									if (!TextUtils.isEmpty(actorRankList)){
										actorItems.addAll(ResponseParser.parseUserInfoList(actorRankList, ""));
									}
									String userRankList = item.optString(keyUserRankList);
									ArrayList<ExtendedRoomNode> userItems = new ArrayList<ExtendedRoomNode>();
									if (!TextUtils.isEmpty(userRankList)){
										userItems.addAll(ResponseParser.parseUserInfoList(userRankList, ""));
									}
									// Actors come first with type 1, then users with type 0. This
									// order and the type values let readers of attachments tell
									// the two groups apart.
									ArrayList<ExtendedRoomNode> list = new ArrayList<ExtendedRoomNode>();
									// For example, two actors and three users give attachments of
									// five entries: the first two with type 1 and the last three
									// with type 0.
									if (actorItems != null && actorItems.size() > 0){
										for (ExtendedRoomNode ext : actorItems){
											ext.type = 1;
										}
										list.addAll(actorItems);
									}
									if (userItems != null && userItems.size() > 0){
										for (ExtendedRoomNode ext : userItems){
											ext.type = 0;
										}
										list.addAll(userItems);
									}
									rankItem.attachments = list;
									rankItems.add(rankItem);
								}
							}
						}
					}
					// Read even when rankList is empty or missing, and 0 if absent.
					totalCount = json.optInt(keyTotalCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns -1 but leaves items already added in rankItems.
			tag = -1;
		}
		return tag;
	}

	public int getTotalCount() {
		return totalCount;
	}

}
