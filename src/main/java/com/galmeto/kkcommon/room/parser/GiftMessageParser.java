/*
 * Builds the sender and receiver RoomMember objects and the gift details of a gift broadcast.
 * Sender keys start with "s" and receiver keys with "d". Each side gets identity fields, an
 * optional level block handed to UserLevelParser, medals merged from two strings, a portrait URL
 * and a prop code. The gift fields are read last. The price and coin type come from GiftManager by
 * gift id, not from the message. Callers read everything through the getters after parse().
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.UserLevelParser;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftMessageParser extends JsonBean
{
	public GiftMessageParser(JSONObject json)
	{
		super(json);
	}
	
	private static final String TAG = GiftMessageParser.class.getSimpleName();
	
	private int  giftId;
	private int  giftCount;
	private String unit;         //礼物的单位
	private String giftName;    //礼物的名称
	
	private long time;       //时间

    /**
     * Public, and also returned by getHitTimes; set from the hitTimes key.
     */
    public int hitTimes;   // 连击次数
	private RoomMember sender;
	private RoomMember receiver;
	/**
	 * Set only at the end of parse() from GiftManager.getGiftValue, so it reflects what
	 * GiftManager holds at parse time.
	 */
	private int giftPrice;  //自行组装的礼物价格
	/**
	 * Set from GiftManager.getGiftExpireTime for the same gift id.
	 */
	private long giftCoinType;//自行组装的礼物销款种类
	private int roomId;
	
	public RoomMember getSender() {
		return sender;
	}
	
	public RoomMember getReceiver(){
		return receiver;
	}

	public int getGiftId()
	{
		return giftId;
	}

	public int getGiftCount()
	{
		return giftCount;
	}

	public String getUnit()
	{
		return unit;
	}

	public String getGiftName()
	{
		return giftName;
	}

	public int getHitTimes(){
	    return hitTimes;
	}

	public int getRoomId() {
		return roomId;
	}

	public int getGiftPrice() {
		return giftPrice;
	}

	public long getGiftCoinType() {
		return giftCoinType;
	}

	public void parse()
	{	
		long sUserId = getLongField("sUserId");
		String sNickname = getStringField("sNickname");
		// Only the value 1 counts as true.
		boolean isMys = getIntField("sIsMys") == 1;
		int sGender = getIntField("sGender");
		int sPlatform = getIntField("sPlatform");
		int identity = getIntField("sIdentity");
		String portrait = getStringField("sPortrait");
		int richLevel = getIntField("sRichLevel");
		String propList = getStringField("sPropList");
		int sIsRoomAdmin = getIntField("sIsRoomAdmin");
		int sActorLevel = getIntField("sActorLevel");
		int sStarLevel = getIntField("sStarLevel");
		sender = new RoomMember();
		sender.setUserId(sUserId);
		sender.setNickName(sNickname);
		sender.setMys(isMys);
		sender.setSex(sGender);
		// The sPlatform value is stored in the member's joinTime field.
		sender.joinTime = sPlatform;
		sender.identity = identity;
		sender.setRoomAdmin(sIsRoomAdmin);
		sender.actorLevel = sActorLevel;
		sender.setStarLevel(sStarLevel);
		
		// The level block is parsed only when the string is non-empty; otherwise the sender's
		// level info stays unset.
		String levelInfo = getStringField("sBLevel");
		if(!TextUtils.isEmpty(levelInfo)){
			UserLevelParser userLevelParser = new UserLevelParser();
			userLevelParser.parse(levelInfo);
			sender.setLevelInfo(userLevelParser.getLevelInfo());
		}
		
		String sUserMedalObjStr = getStringField("sUserMedal"); 
		String sUserMedalListStr = getStringField("sUserMedalList"); 
		// The single-medal string is parsed first and the list string's medals are appended to it.
		// If the first parse gives null, the list string alone is used, and the medals stay unset
		// when that also gives null.
		ArrayList<UserMedal> medalList = ResponseParser.parseMedalList(sUserMedalObjStr);
		if(medalList == null)
			medalList = ResponseParser.parseMedalList(sUserMedalListStr);
		else
			medalList.addAll(ResponseParser.parseMedalList(sUserMedalListStr));
		if(medalList!=null)
			sender.setMedals(medalList);
		
		// Built only when sPortrait is present, by placing the value between a fixed portrait path
		// prefix and the suffix "!60"; for example, "/a.jpg" becomes the prefix followed by
		// "/a.jpg!60".
		if (portrait != null) {
		    sender.setPortraitUrl("http://res.media.example/portrait" + portrait + "!60");
        }
		
		sender.setRichLevel(richLevel);
		
		// The prop list is a JSON array string reduced to one code by CommonUtil.getCodeFromArray.
		// A malformed string is logged and leaves the prop code unset; an empty one is logged as
		// an error.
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
		else
		{
		    DebugLog.error(TAG, "no propList value");
		}
		
		
		// The receiver reads the same kinds of fields from d-prefixed keys, but has no platform,
		// identity or room-admin values.
		long dUserId = getLongField("dUserId");
		String dNickname = getStringField("dNickname");
		boolean isDMys = getIntField("dIsMys") == 1;
		String dPropList = getStringField("dPropList");
		String dPortrait = getStringField("dPortrait");
		int dgender = getIntField("dGender");
		int drichLevel = getIntField("dRichLevel");//RichLevel
		int dActorLevel = getIntField("dActorLevel");
		int dStarLevel = getIntField("dStarLevel");
		receiver = new RoomMember();
		receiver.setUserId(dUserId);
		receiver.setNickName(dNickname);
		receiver.setMys(isDMys);
		receiver.setSex(dgender);
		receiver.setRichLevel(drichLevel);//设置dRichLevel
		receiver.actorLevel = dActorLevel;
		receiver.setStarLevel(dStarLevel);
		
		
		if (dPortrait != null) {
			receiver.setPortraitUrl("http://res.media.example/portrait" + dPortrait + "!60");
        }

		String dLevelInfo = getStringField("dBLevel");
		if(!TextUtils.isEmpty(dLevelInfo)){
			UserLevelParser userLevelParser = new UserLevelParser();
			userLevelParser.parse(dLevelInfo);
			receiver.setLevelInfo(userLevelParser.getLevelInfo());
		}
		
		if (!TextUtils.isEmpty(dPropList))
		{
		    JSONArray propArray = null;
		    try
            {
                propArray = new JSONArray(dPropList);
                int code = CommonUtil.getCodeFromArray(propArray);
                receiver.setPropCode(code);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
		    
		}
		else
		{
		    DebugLog.error(TAG, "no propList value");
		}
		
		String dUserMedalObjStr = getStringField("dUserMedal"); 
		String dUserMedalListStr = getStringField("dUserMedalList"); 
		// Same merge rule as the sender's medals: the object string first, then the list string's
		// medals appended.
		ArrayList<UserMedal> medalList1 = ResponseParser.parseMedalList(dUserMedalObjStr);
		if(medalList1 == null)
			medalList1 = ResponseParser.parseMedalList(dUserMedalListStr);
		else
			medalList1.addAll(ResponseParser.parseMedalList(dUserMedalListStr));
		if(medalList1!=null)
			receiver.setMedals(medalList1);
		
        try
        {
            // dValidId is an optional nested object string. All nine fields are read with strict
            // getters in order, so one missing or mistyped key silently stops the rest. The
            // receiver keeps the fields assigned before that key.
            if (json.has("dValidId"))
            {
                String validId = getStringField("dValidId");
                if (!TextUtils.isEmpty(validId))
                {
                    JSONObject jsonObject = new JSONObject(validId);
                    receiver.id = jsonObject.getInt("id");
                    receiver.idType = jsonObject.getInt("idType");
                    receiver.newIdType = jsonObject.getInt("newIdType");
                    receiver.isLight = jsonObject.getInt("isLight");
                    receiver.backIcon = jsonObject.getString("backIcon");
                    receiver.iconType = jsonObject.getInt("iconType");
                    receiver.endTime = jsonObject.getLong("endTime");
                    receiver.idState = jsonObject.getInt("idState");
                    receiver.isEnable = jsonObject.getInt("isEnable");
                }

            }
        } catch (Exception e)
        {

        }

        
		// The gift fields are read after both members are built.
		roomId = getIntField("roomId");
		this.giftId = getIntField("giftId");
		giftName = getStringField("giftName");
		unit = getStringField("unit");
		giftCount = getIntField("giftCount");
		
		hitTimes = getIntField("hitTimes");
		
		time = getLongField("time");
		
		// Both lookups use the giftId field, so they must stay after it is assigned; a gift
		// GiftManager does not know gets whatever these calls return for it.
		giftPrice = GiftManager.getInstance().getGiftValue(giftId);  //为自行组装的礼物价格赋值
		giftCoinType = GiftManager.getInstance().getGiftExpireTime(giftId);  //为自行组装的礼物销款种类赋值
	}

}
