/*
 * Parses the giftList field into RedPacketGift entries, copying giftId, giftName and price when
 * they are present. getGifts returns the list, which is created empty in the constructor. status
 * is set to -1 at the start of parse and again in its catch block.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.RedPacketGift;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包礼物列表
 */
public class RedPacketGiftParser extends JsonBean {

	private ArrayList<RedPacketGift> gifts;

	private final String keyGiftList = "giftList";

	private final String keyGiftId = "giftId";
	private final String keyGiftName = "giftName";
	private final String keyPrice = "price";
	public long status;

	private final String TAG = "RedPacketGfitParser";
	public RedPacketGiftParser(JSONObject jsonObj) {
		super(jsonObj);
		gifts = new ArrayList<RedPacketGift>();
	}
	
	public ArrayList<RedPacketGift> getGifts() {
		return gifts;
	}

	public void parse() {
		status = -1;
		try {
			// With no giftList key, nothing is added and no exception is raised.
			if (json.has(keyGiftList)) {
				String giftStr = json.getString(keyGiftList);
				JSONArray giftListArr = new JSONArray(giftStr);
				DebugLog.info(TAG , "RedPacket GfitParser = " + giftListArr);
				if (giftListArr != null && giftListArr.length() > 0) {
					for (int i = 0; i < giftListArr.length(); i++) {
						JSONObject giftJo = (JSONObject) giftListArr.get(i);
						RedPacketGift gift = new RedPacketGift();
						// Missing keys leave the gift's defaults, yet the gift is still added, so
						// an empty object yields an entry with the default id, name and price.
						if (giftJo.has(keyGiftId)) {
							gift.giftId = giftJo.getInt(keyGiftId);
						}
						if (giftJo.has(keyGiftName)) {
							gift.giftName = giftJo.getString(keyGiftName);
						}
						if (giftJo.has(keyPrice)) {
							gift.price = giftJo.getLong(keyPrice);
						}
						gifts.add(gift);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including an element that is not an object, ends the loop, and gifts
			// added earlier are kept.
			e.printStackTrace();
			status = -1;
		}

	}

	public void reset() {
		json = null;
	}

}
