/*
 * Reads a gift-send message into a sender, a receiver, text content and a GiftTask. The sender and
 * receiver are built only when their id is not -1 and their nickname is non-null. The gift is
 * built only when giftId is positive. getSender and getReceiver can therefore return null for a
 * message missing those parts.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftSendParser extends JsonBean
{
	
	/**
	 * Key names shared by parse(); the sender id and nickname keys are each read twice, once for
	 * the sender member and once for the plain fields.
	 */
	private String contentKey = "content";
	private String senderIdKey = "sUserId";
	private String senderNicknameKey = "sNickname";

	private String giftIdKey = "giftId";
	private String giftNameKey = "giftName";
	private String unitKey = "unit";
	private String countKey = "count";
	
	private String content;
	private long senderId;
	private String senderNickname;
	private RoomMember sender;
	private RoomMember receiver;
	private GiftTask gift;	
	
	public GiftSendParser(JSONObject json)
	{
		super(json);
	}

	public void parse()
	{
		try
		{
			// The member gets this int reading, while senderId below reads the same key again as a
			// long.
			int sUserId = getIntField(senderIdKey);
			String sNickname = getStringField(senderNicknameKey);
			String portrait = getStringField("sPortrait");
			int richLevel = getIntField("sRichLevel");
			String propList = getStringField("sPropList");
			boolean isMys = getIntField("sIsMys") == 1;
			// An id of -1 or a null nickname is treated as no sender, and sender stays null.
			if (sUserId != -1 && sNickname != null) {
				sender = new RoomMember();
				sender.setUserId(sUserId);
				sender.setNickName(sNickname);
				sender.setMys(isMys);
				// The portrait URL has the same shape as in GiftMessageParser: a fixed path
				// prefix, the value, then "!60".
				if (portrait != null) {
					sender.setPortraitUrl("http://res.media.example/portrait" + portrait + "!60");
				}
				sender.setRichLevel(richLevel);
				
				// A malformed prop array is logged and leaves the prop code unset; an empty one is
				// skipped silently.
				if (!TextUtils.isEmpty(propList))
				{
				    JSONArray propArray = null;
				    try
                    {
                        propArray = new JSONArray(propList);
                        int code = CommonUtil.getCodeFromArray(propArray);
                        sender.setPropCode(code);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
				    
				}
			}
			
			int dUserId = getIntField("dUserId");
			String dNickname = getStringField("dNickname");
			boolean isDMys = getIntField("dIsMys") == 1;
			// The receiver gets only id, nickname and the dIsMys flag, where 1 means true.
			if (dUserId != -1 && dNickname != null) {
				receiver = new RoomMember();
				receiver.setUserId(dUserId);
				receiver.setNickName(dNickname);
				receiver.setMys(isDMys);
			}
			
			// Set whether or not a sender member was built.
			content = getStringField(contentKey);
			senderId = getLongField(senderIdKey);
			senderNickname = getStringField(senderNicknameKey);
			int giftId = getIntField(giftIdKey);
			// A zero or negative giftId leaves gift null.
			if (giftId > 0) {
				gift = new GiftTask();
				gift.setId(giftId);
				gift.setName(getStringField(giftNameKey));
				gift.setUnit(getStringField(unitKey));
				gift.setCount(getLongField(countKey));				
			}
		}
		catch (Exception e)
		{
			// Any exception stops parsing, so the fields after the failing step keep their
			// previous values.
			e.printStackTrace();
		}
	}

	public void reset()
	{
	}

	/**
	 * A later parse() overwrites the value set here.
	 */
	public void setContent(String content)
	{
		this.content = content;
	}

	public String getContent()
	{
		return content;
	}

	public long getSenderId()
	{
		return senderId;
	}

	public String getSenderNickname()
	{
		return senderNickname;
	}

	public RoomMember getSender()
	{
		return sender;
	}

	public RoomMember getReceiver() {
		return receiver;
	}

}
