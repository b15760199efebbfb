/*
 * Reads an interaction between two room members: a sender from the s-prefixed keys, a receiver
 * from the d-prefixed keys, a content text and an interval. parse must run before the getters,
 * which return null or 0 until then. Each member's optional prop list, a JSON array held as a
 * string, is reduced to one prop code through CommonUtil.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateInteractionParser extends JsonBean {

    public DateInteractionParser(JSONObject json) {
        super(json);
    }

    private RoomMember sender;
    private RoomMember receiver;
    private String content;
    private int interval;
    
    public void parse() {
        
            // Fresh RoomMember objects are created on every parse, so references obtained earlier
            // keep the older values.
            sender = new RoomMember();
            receiver = new RoomMember();
            
	        sender.setUserId(getLongField("sUserId"));
	        sender.setNickname(getStringField("sNickname"));
	        
	        receiver.setUserId(getLongField("dUserId"));
	        receiver.setNickname(getStringField("dNickname"));
	        
	        content = getStringField("content");
	        interval = getIntField("interval");
	        
	        // A malformed sPropList leaves jsonArray null, and that null is still what
	        // getCodeFromArray receives; an absent or empty list leaves the prop code unset.
	        if (json.has("sPropList")) {
	            String strPropList = getStringField("sPropList");
	            if (!TextUtils.isEmpty(strPropList)) {
	    	        JSONArray jsonArray = null;
	    			try {
	    				jsonArray = new JSONArray(strPropList);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    	        sender.setPropCode(CommonUtil.getCodeFromArray(jsonArray));
	            }
	        }
	        
	        // The receiver prop list follows the same steps as the sender's, reading dPropList
	        // instead.
	        if (json.has("dPropList")) {
	            String strPropList = getStringField("dPropList");
	            if (!TextUtils.isEmpty(strPropList)) {
	    	        JSONArray jsonArray = null;
	    			try {
	    				jsonArray = new JSONArray(strPropList);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    	        receiver.setPropCode(CommonUtil.getCodeFromArray(jsonArray));
	            }
	        }
    }

    public RoomMember getSender() {
        return sender;
    }

    public RoomMember getReceiver() {
        return receiver;
    }

    public String getContent() {
        return content;
    }

    public int getInterval() {
        return interval;
    }
}
