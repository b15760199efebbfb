/*
 * Builds the weekly gift ranking into the public giftRankList, one GiftRankInfo per array element,
 * combining the receiving actor's data with the gift's id, name, count, worth and picture. The
 * list text comes from the inherited getString helper and is parsed as its own array only when
 * TagCode is 0. A nested try keeps a failure inside the list from changing the result: the loop
 * stops, entries already added stay, and 0 is still returned. Entries append across calls.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.GiftRankInfo;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeeklyGiftParser extends BaseParser {

	public ArrayList<GiftRankInfo> giftRankList = new ArrayList<GiftRankInfo>();

	private final String parserTag = "WeeklyGiftParser";

    private final String rankListKey = "rankList";
    private final String actorKey = "actor";

	@Override
	public long parse(String str) {
		DebugLog.info(parserTag, "jsonStr->" + str);
		long result = -1;

		try {
			json = new JSONObject(str);
			if (json.has("TagCode")) {
				String tag = json.getString("TagCode");
				result = tag != null ? Long.parseLong(tag) : -1;
				if (result != 0) {
					return result;
				} else {
					String rankListStr = getString(rankListKey);
					if(rankListStr != null){
						try {
							JSONArray rankListArray = new JSONArray(rankListStr);
							int listSize = rankListArray.length();
							for(int i = 0; i < listSize; i++){
								// JSON null elements are skipped; comparing the text with "null"
								// catches the org.json NULL marker, which is not a Java null.
								if(rankListArray.get(i) != null && !(rankListArray.get(i).toString().equals("null"))){
									JSONObject giftItem = (JSONObject) rankListArray.get(i);
									GiftRankInfo giftRankItem = new GiftRankInfo();
									
									if (giftItem.has(actorKey)) {
										// The actor value is read as text and parsed again, and
										// invalid JSON ends the loop through the inner catch.
										String actorStr = giftItem.optString(actorKey);

										JSONObject actorItem = new JSONObject(actorStr);
										if (actorItem != null) {

											if (actorItem.has("userId")) {
												giftRankItem.userId = actorItem.getLong("userId");
												// roomId defaults to userId, so an actor without a
												// roomId key gets its userId as roomId; the next
												// check overrides it when the key is present.
												giftRankItem.roomId = giftRankItem.userId;
											} else {
												// An actor without userId drops the whole entry,
												// gift fields included, while an element with no
												// actor key at all is still added with gift data
												// only.
												continue;
											}
											if (actorItem.has("roomId")) {
												giftRankItem.roomId = actorItem.getLong("roomId");
											}
											if (actorItem.has("nickname")) {
												giftRankItem.nickname = actorItem.getString("nickname");
											}
											if (actorItem.has("actorLevel")) {
												giftRankItem.actorLevel = actorItem.getInt("actorLevel");
											}
											if (actorItem.has("poster_path_256")) {
												giftRankItem.posterPath = actorItem.getString("poster_path_256");
											}
											if (actorItem.has("onlineCount")) {
												giftRankItem.onlineCount = actorItem.getInt("onlineCount");
											}
											//填充房主的直播类型信息
											if (actorItem.has("liveType")){
												giftRankItem.liveType = actorItem.getInt("liveType");
											}
											if (actorItem.has("roomSource")){
												giftRankItem.roomSource = actorItem.getInt("roomSource");
											}
											if (actorItem.has("screenType")){
												giftRankItem.screenType = actorItem.getInt("screenType");
											}
										}
									}

									if (giftItem.has("giftId")) {
										giftRankItem.giftId = giftItem.getInt("giftId");
									}
									if (giftItem.has("giftName")) {
										giftRankItem.giftName = giftItem.getString("giftName");
									}
									if (giftItem.has("giftCount")) {
										giftRankItem.giftCount = giftItem.getInt("giftCount");
									}
									if (giftItem.has("giftWorth")) {
										giftRankItem.giftWorth = giftItem.getInt("giftWorth");
									}
									if (giftItem.has("giftPic")) {
										giftRankItem.giftPic = giftItem.getString("giftPic");
									}

									giftRankList.add(giftRankItem);
								}
							}
						}catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			result = -1;
		}

		return result;
	}
}
