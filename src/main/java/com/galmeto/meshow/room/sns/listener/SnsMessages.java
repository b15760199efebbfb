/*
 * Builds outgoing socket messages as JSON strings through static methods that keep no state. Each
 * one creates a fresh JSONObject, puts the integer MsgTag first, adds its fields and returns
 * toString(). Most builders also add platform 2 and a softVersion taken from GlobalConfig.port. If
 * a put throws inside the try, the exception is printed, and the partly filled object is still
 * serialized and returned. Several tags and keys mirror what the listener handlers in this package
 * read, such as 61000021 with userId and type.
 */
package com.galmeto.meshow.room.sns.listener;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.message.MessageJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsMessages extends MessageJson {
	/**
	 * 用户ID列表查询消息
	 */
	public static String buildUserIdsMsg(ArrayList<Long> userIds){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 10010365);
			//用户id列表
			JSONArray idsArray = new JSONArray();
	    	// userIds and each of its elements must be non-null. Unboxing a null throws
	    	// NullPointerException, which the JSONException catch does not handle. An empty list
	    	// yields an empty array, so [] gives userIds: [].
	    	for (Long userId : userIds) {
	    		idsArray.put(userId.longValue());
	    	}
	    	// SnsUserListHandler handles incoming messages with this same tag, reading userIds and
	    	// states.
	    	json.put("userIds",idsArray);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}
	
	/**
	 * 邀请用户 (the date/pair invite to a user on a seat): the reply under the same tag carries the
	 * new inviteId and this userId; the invited user gets tag 10010530.
	 */
	public static String buildInviteMsg(long userId){
		JSONObject json = new JSONObject();
		try {
			// Only the target userId is sent; this message has no platform or softVersion.
			json.put("MsgTag", 10010531);
			json.put("userId", userId);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 * 道具操作结果消息
	 * @param result 操作结果
	 * @param kbNum Kb余额
	 */
	public static String buildPropResultMsg(int msgTag, int result, long kbNum, String propName){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", msgTag);
			json.put("result", result);
			// propName and kbNum are added only for tag 10010315. For any other tag the message
			// carries just MsgTag and result, and those two arguments are ignored.
			if (msgTag == 10010315) {
				json.put("propName", propName);
				json.put("kbNum", kbNum);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 * 客户端信息上报
	 */
	public static String buildClientInfoMsg(){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 10010396);
			json.put("platform", 2);
			// softVersion holds GlobalConfig.port as read at the moment the message is built.
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 * 进入房间  直播状态查询
	 */
	public static String buildClientStatusMsg(){
		JSONObject json = new JSONObject();
		try {
			// RoomMicMessageHandler handles incoming messages under this same tag as a layout
			// update.
			json.put("MsgTag", 61000018);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 * 关注查询
	 * @param userId
	 */
	public static String buildUserResultMsg(long userId, boolean isSuccess){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 61000008);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
			json.put("userId", userId);
			// The boolean is sent as 1 for true and 0 for false.
			if (isSuccess) {//关注
				json.put("isSuccess",1);
			}else {//取关
				json.put("isSuccess",0);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 * 布局设置
	 */
	public static String buildLayoutMsg(ArrayList<Long> positionIds , ArrayList<Long> hideIds
			, long fullScreenId) {
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 61000016);
			// A null list leaves its key out and an empty list sends []. The handler for 61000018
			// reads either case as an empty list.
			if (positionIds != null) {
				json.put("positions", new JSONArray(positionIds));
			}
			if (hideIds != null) {
				json.put("hide", new JSONArray(hideIds));
			}
			// An id of 0 is not sent; since the handler defaults fullScreen to 0, leaving it out
			// and sending 0 read the same.
			if (fullScreenId != 0l) {
				json.put("fullScreen", fullScreenId);
			}
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 *进入房间  房间模式查询
	 */
	public static String buildLiveModeQueryMsg() {
		JSONObject json = new JSONObject();
		try {
			// RoomMicMessageHandler reads roomLiveMode from incoming messages under this tag and
			// maps 2 to true.
			json.put("MsgTag", 61000003);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 * 进入房间  带上模板查询
	 */
	public static String buildTemplateQueryMsg() {
		JSONObject json = new JSONObject();
		try {
			// Incoming messages under this tag carry templateId, which RoomMicMessageHandler reads
			// with a default of 0.
			json.put("MsgTag", 61000015);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 *开始直播
	 */
	public static String buildStartLiveMsg() {
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 61000005);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 *终止直播
	 */
	public static String buildStopLiveMsg() {
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 61000006);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}




	/**
	 * 用户房间查询
	 */
	public static String buildUserChannelMsg(long userId){
		JSONObject json = new JSONObject();
		try {
			// userId is the only variable field. The same shape serves 61000019, 61000014 and
			// 61000009 below, which differ only in tag.
			json.put("MsgTag", 61000007);
			json.put("userId",userId);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}


	/**
	 * 用户 信息查询
	 * @param userId
	 */
	public static String buildUserInfoMsg(long userId){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 61000019);
			json.put("userId",userId);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}


	/**
	 *  用户出麦状态查询
	 * @param userId
	 */
	public static String buildUserStatusMsg(long userId){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 61000014);
			json.put("userId",userId);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}


	/**
	 * 踢人消息
	 * @param userId
	 */
	public static String buildUserActionMsg(long userId){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 61000009);
			json.put("userId",userId);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}



	/**
	 * 在麦列表查询
	 */
	public static String buildRoomListQueryMsg(){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 61000004);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**用户普通管理员/房管相关操作*/
	public static String buildUserTypeMsg(long userId, int userType){
		JSONObject json = new JSONObject();
		try{
			// Unlike most builders, this sends no platform or softVersion.
			json.put("MsgTag", 61000021);
			json.put("userId", userId);
			json.put("type", userType);
		}catch (JSONException e){
			ThrowableExtension.printStackTrace(e);
		}

		return json.toString();
	}

	/**
	 * 选择模板
	 */
	public static String buildTemplateSelectMsg(int templateId){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 61000017);
			// templateId is sent as given, with no range check here.
			json.put("templateId",templateId);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}




	/**
	 * 上报房间模式
	 * @param roomMode
	 */
	public static String buildRoomModeMsg(int roomMode){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 61000002);
			// roomMode goes out under roomLiveMode, the key the 61000003 handler reads, where only
			// 2 counts as true.
			json.put("roomLiveMode",roomMode);
			json.put("platform", 2);
			json.put("softVersion",GlobalConfig.port);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 * 上報商品信息
	 */
	public static String buildProductMsg(String productName, long askingPrice, long markUp, long postage){
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 10010443);
			// A null productName removes the key rather than storing JSON null, as org.json put
			// does for null values. The prices are sent as raw longs.
			json.put("productName", productName);
			json.put("askingPrice", askingPrice);
			json.put("markUp", markUp);
			json.put("postage", postage);

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}


	public static String buildSaleIdMsg(long saleId) {
		// saleId is the only field; buildSaleCancelMsg uses the same one-field shape under
		// 10010448.
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 10010446);
			json.put("saleId", saleId);

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}


	public static String buildSaleQueryMsg() {
		JSONObject json = new JSONObject();
		try {
			// Carries only MsgTag, so its string is the same on every call.
			json.put("MsgTag", 10010442);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	public static String buildPriceUpdateMsg(long saleId, long nowPrice, long markUp) {
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 10010449);
			json.put("saleId", saleId);
			json.put("nowPrice", nowPrice);
			json.put("markUp", markUp);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	public static String buildSaleCancelMsg(long saleId) {
		JSONObject json = new JSONObject();
		try {
			json.put("MsgTag", 10010448);
			json.put("saleId", saleId);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}
}
