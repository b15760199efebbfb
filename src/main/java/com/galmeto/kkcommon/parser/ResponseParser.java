/*
 * Reads server responses and converts JSON arrays into room, user, photo and medal objects.
 * parseStream reads a whole stream into one string and hands it to a BaseParser. parseTagCode
 * reads a stream, keeps the text in the shared static lastJson and returns only its TagCode, so
 * parseLastJson can later run a full parser over that same text; parseLastJson therefore sees a
 * response only after parseTagCode has stored one. The list parsers take a JSON array string,
 * build one object per entry with field-by-field defaults, resolve relative image paths with
 * resolveUrl, and return whatever was built before any error.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.filter.FilterFactory;
import com.galmeto.kkcommon.struct.ExtendedRoomNode;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseParser {
	
		/**
		 * Returns -1 for a null stream or parser, 91 when reading fails or yields an empty string,
		 * and otherwise whatever the parser's parse returns.
		 */
		public static long parseStream(InputStream stream, BaseParser p) {
			if(stream == null || p == null)
				return -1;
			String json = null;
			try {
				json = readStream(stream);
			} catch (Exception e1) {
				ThrowableExtension.printStackTrace(e1);
			}
			DebugLog.info("HtmlParser", "json->" + json);
			// A read failure leaves json null, so it lands in this same branch as an empty body.
			if (!(json != null && !"".equals(json)))
				return 91;
			return p.parse(json);
		}

		/**
		 * Holds the text of the last response read by parseTagCode so that parseLastJson can parse
		 * it again; it is static, so all callers share this one slot.
		 */
		static String lastJson =null;
		public static long parseTagCode(InputStream stream) {
			if(stream == null)
				return -1;
			try {
				lastJson = readStream(stream);
			} catch (Exception e1) {
				ThrowableExtension.printStackTrace(e1);
			}
			DebugLog.info("HtmlParser", "json->" + lastJson);
			// Returns 91 for an empty body, like parseStream, -1 when TagCode is absent or not a
			// number, and the parsed TagCode otherwise; for example {"TagCode":"0"} gives 0.
			long tagCode = -1;
			if (!(lastJson != null && !"".equals(lastJson)))
				return 91;
			try {
				JSONObject jobj = new JSONObject(lastJson);
				String tagcode = null;
				if (jobj.has("TagCode") && (tagcode = jobj.getString("TagCode")) != null) {
					tagCode = Long.parseLong(tagcode);
				}
			} catch(Exception e){
				// an unreadable TagCode keeps the default -1
			}
			return tagCode;
		}
		
		/**
		 * Does nothing when no non-empty response is stored, and ignores the parser's return
		 * value, so the caller reads the results from the parser's own fields.
		 */
		public static void parseLastJson(BaseParser p)
		{
			DebugLog.info("HtmlParser", "json->" + lastJson);
			if (lastJson != null && !"".equals(lastJson))
				p.parse(lastJson);			
		}

		public static String resolveUrl(String urlPrefix, String url) {
			if(!url.startsWith("http://"))
				url = urlPrefix + url;
			return url;		
		}


		/**
		 * Decodes with the platform default charset and joins every line without separators, so
		 * line breaks in the body are removed rather than kept.
		 */
		private static String readStream(InputStream stream) throws Exception {

			BufferedReader reader = null;
			reader = new BufferedReader(new InputStreamReader(stream));


			String line = null;
			StringBuffer buffer = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			return buffer.toString();
		}

	
	/**
	 * Builds ExtendedRoomNode objects from a JSON array string, resolving image paths against
	 * picUrl; a null picUrl becomes empty, so paths stay as given. Any exception stops the loop,
	 * but nodes added before it stay in the returned list, and a malformed array string yields an
	 * empty list.
	 */
	public static ArrayList<ExtendedRoomNode> parseUserInfoList(
			String partUrl, String picUrl) {
		ArrayList<ExtendedRoomNode> rnList = new ArrayList<ExtendedRoomNode>();
		try {
			if(picUrl == null)
				picUrl = "";
			JSONArray array = new JSONArray(partUrl);
			int len = array.length();
			ExtendedRoomNode rn = null;
			for (int i = 0; i < len; i++) {
				// JSON null entries are skipped; an entry that is not an object fails the cast
				// below and ends the whole parse through the outer catch.
				if(array.get(i) == null || array.get(i).toString().equals("null"))
					continue;
				
				JSONObject temp = (JSONObject) array.get(i);
				rn = new ExtendedRoomNode();
				if(temp.has("userId"))
					rn.userId = temp.getLong("userId");
							
				// userId is read first so that roomId can fall back to it, e.g. {"userId":5} with
				// no roomId gives roomId 5.
				rn.roomId = temp.optLong("roomId", rn.userId);
				
				if(temp.has("validId"))
				{
					// validId arrives as a nested JSON string; an empty one is ignored, otherwise
					// each luck id field is copied only when present.
					String validId = temp.getString("validId");
					if(!TextUtils.isEmpty(validId))
					{
						JSONObject validIdObject = new JSONObject(validId);
						if (validIdObject.has("id"))
							rn.luckId = validIdObject.getInt("id");

						if (validIdObject.has("idType"))
							rn.luckIdType = validIdObject.getInt("idType");
			
						if (validIdObject.has("newIdType"))
							rn.luckNewIdType = validIdObject.getInt("newIdType");
						if (validIdObject.has("isLight"))
							rn.luckIdIsLight = validIdObject.getInt("isLight");
						if (validIdObject.has("backIcon"))
							rn.backIcon = validIdObject.getString("backIcon");
						if (validIdObject.has("iconType"))
							rn.iconType = validIdObject.optInt("iconType", 0);
					}
				}

				if (temp.has("actorLevel"))
					rn.actorLevel = temp.getInt("actorLevel");
				// The 128 portrait wins over the 256 one; the same first-match rule picks the big
				// and small thumbnails below, trying poster paths before portrait paths.
				if(temp.has("portrait_path_128"))
					rn.avatar = resolveUrl(picUrl, temp.getString("portrait_path_128"));
				else if ( temp.has("portrait_path_256") )
					rn.avatar = resolveUrl(picUrl, temp.getString("portrait_path_256"));
				if(temp.has("roomSource"))
				    rn.roomSource = RoomConstants.RoomModes.normalizeType(temp.getInt("roomSource"));
				if(temp.has("onlineCount"))
					rn.curMembers = temp.getInt("onlineCount");
				if(temp.has("fansCount"))
					rn.fansMembers = temp.getInt("fansCount");
				if(temp.has("poster_path_1280"))
					rn.roomThumbBig = resolveUrl(picUrl, temp.getString("poster_path_1280"));
				else if ( temp.has("portrait_path_1280") )
					rn.roomThumbBig = resolveUrl(picUrl, temp.getString("portrait_path_1280"));
				if(temp.has("poster_path_256"))
					rn.roomThumbSmall = resolveUrl(picUrl, temp.getString("poster_path_256"));
				else if ( temp.has("portrait_path_256") )
					rn.roomThumbSmall = resolveUrl(picUrl, temp.getString("portrait_path_256"));
				if(temp.has("max"))
					rn.maxMembers = temp.getInt("max");
				if(temp.has("playtime"))
					rn.playTime = temp.getLong("playtime");
				if (temp.has("richLevel"))
					rn.richLevel = temp.getInt("richLevel");
				if(temp.has("nickname"))
					rn.roomName = temp.getString("nickname").trim();
				if(temp.has("city"))
					rn.cityName = temp.getString("city").trim();
				// roomGender takes precedence; without it gender is used, and -1 marks neither
				// being present.
				if(temp.has("roomGender"))
					rn.sex = temp.getInt("roomGender");
				else
					rn.sex = temp.optInt("gender",-1);
				if(temp.has("contribution"))
					rn.contribution = temp.getLong("contribution");
				if(temp.has("livestarttime"))
					rn.liveStartTime = temp.getLong("livestarttime");
				if(temp.has("liveendtime"))
					rn.liveEndTime = temp.getLong("liveendtime");
				if(temp.has("signature"))
					rn.signature = temp.getString("signature");
				// actorTag is first derived from whether liveType is present, giving 1 or 0; an
				// explicit actorTag field read further down overrides it, so that later read must
				// stay after this one.
				if (temp.has("liveType"))	{	
					rn.playState = temp.getInt("liveType");
					rn.actorTag = 1;
				} else
					rn.actorTag = 0;
				if (temp.has("isRookie"))
					rn.isNewBeauty = temp.getInt("isRookie");
				if (temp.has("isWeekly"))
					rn.isWeekStar = temp.getInt("isWeekly");
				if (temp.has("sideLabelContent"))
					rn.sideLabelContent = temp.getString("sideLabelContent");
				if(temp.has("roomMode"))
					rn.roomMode = temp.getInt("roomMode");
				if(temp.has("icon"))
					rn.roomIcon = temp.getInt("icon");
				if(temp.has("amount"))
					rn.amount = temp.getLong("amount");
				if (temp.has("portrait_path_48"))
					rn.avator48 = resolveUrl(picUrl, temp.getString("portrait_path_48"));
				if (temp.has("roomTheme"))
					rn.roomTheme = temp.getString("roomTheme");
                // A missing screenType is mapped as 1.
                rn.streamType = RoomConstants.TypeMapper.mapScreenType(temp.optInt("screenType", 1));
				// bLevel is a nested JSON string handed to UserLevelParser; if that parse fails,
				// getLevelInfo returns null, so levelNode can end up null.
				if (temp.has("bLevel")) {
				    String bLevelStr = temp.getString("bLevel");
				    if (!TextUtils.isEmpty(bLevelStr)) {
				        UserLevelParser bLevelParser = new UserLevelParser();
				        bLevelParser.parse(bLevelStr);
				        rn.levelNode = bLevelParser.getLevelInfo();
				    }
				}
				if (temp.has("isOpenGuardCar"))
				    rn.isOpenGuardCar = temp.getBoolean("isOpenGuardCar");
				if(temp.has("actorTag"))
					rn.actorTag = temp.getInt("actorTag");
				if(temp.has("giftCount")){
					rn.ownerId = temp.getLong("giftCount");
				}
				// Each node passes through the filter from FilterFactory, and the filter's result,
				// cast back to ExtendedRoomNode, is what goes into the list.
				rn = (ExtendedRoomNode) FilterFactory.create().filter(rn);
				
                
				rnList.add(rn);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return rnList;
	}
	
	
	/**
	 * Same array walk as parseUserInfoList, but builds RoomNode objects, adds gif, label, medal
	 * and distance fields, and uses a longer thumbnail fallback chain; errors end the loop in the
	 * same way, keeping nodes already added.
	 */
	public static ArrayList<RoomNode> parseRoomList(String partUrl,
			String picUrl) {
		ArrayList<RoomNode> rnList = new ArrayList<RoomNode>();
		try {
			if(picUrl == null)
				picUrl = "";
			JSONArray array = new JSONArray(partUrl);
			int len = array.length();
			RoomNode rn = null;
			for (int i = 0; i < len; i++) {
				if(array.get(i) == null || array.get(i).toString().equals("null"))
					continue;
				
				JSONObject temp = (JSONObject) array.get(i);
				rn = new RoomNode();
				
				// roomId defaults to 0 here and is replaced by userId only when it is 0, e.g.
				// {"roomId":0,"userId":7} gives 7 while {"roomId":3,"userId":7} keeps 3.
				rn.roomId = temp.optLong("roomId");
				
				if(temp.has("userId"))
				{
					rn.userId = temp.getLong("userId");					
					if(rn.roomId == 0)
						rn.roomId = rn.userId;		
				}
				
				if(temp.has("validId"))
				{
					String validId = temp.getString("validId");
					if(!TextUtils.isEmpty(validId))
					{
						JSONObject validIdObject = new JSONObject(validId);
						if (validIdObject.has("id"))
							rn.luckId = validIdObject.getInt("id");

						if (validIdObject.has("idType"))
							rn.luckIdType = validIdObject.getInt("idType");
			
						if (validIdObject.has("newIdType"))
							rn.luckNewIdType = validIdObject.getInt("newIdType");
						if (validIdObject.has("isLight"))
							rn.luckIdIsLight = validIdObject.getInt("isLight");
						if (validIdObject.has("backIcon"))
							rn.backIcon = validIdObject.getString("backIcon");
						if (validIdObject.has("iconType"))
							rn.iconType = validIdObject.optInt("iconType", 0);
					}
				}

				if (temp.has("actorLevel"))
					rn.actorLevel = temp.getInt("actorLevel");
				if(temp.has("portrait_path_128"))
					rn.avatar = resolveUrl(picUrl, temp.getString("portrait_path_128"));
				else if ( temp.has("portrait_path_256") )
					rn.avatar = resolveUrl(picUrl, temp.getString("portrait_path_256"));
				if(temp.has("roomSource"))
				    rn.roomSource = RoomConstants.RoomModes.normalizeType(temp.getInt("roomSource"));
				if(temp.has("onlineCount"))
					rn.curMembers = temp.getInt("onlineCount");
				// Big thumbnail order is poster 1280, portrait 1280, portrait 756; small is poster
				// 400, poster 272, portrait 256, portrait 272. The first key present wins, and
				// with none the field keeps its default.
				if(temp.has("poster_path_1280"))
					rn.roomThumbBig = resolveUrl(picUrl, temp.getString("poster_path_1280"));
				else if (temp.has("portrait_path_1280"))
					rn.roomThumbBig = resolveUrl(picUrl, temp.getString("portrait_path_1280"));
				else if ( temp.has("portrait_path_756"))
					rn.roomThumbBig = resolveUrl(picUrl, temp.getString("portrait_path_756"));
				if(temp.has("poster_path_400"))
					rn.roomThumbSmall = resolveUrl(picUrl, temp.getString("poster_path_400"));
				else if ( temp.has("poster_path_272"))
					rn.roomThumbSmall = resolveUrl(picUrl, temp.getString("poster_path_272"));
				else if ( temp.has("portrait_path_256") )
					rn.roomThumbSmall = resolveUrl(picUrl, temp.getString("portrait_path_256"));
				else if ( temp.has("portrait_path_272") )
					rn.roomThumbSmall = resolveUrl(picUrl, temp.getString("portrait_path_272"));
				if (temp.has("gif"))
					rn.roomGif = resolveUrl(picUrl, temp.getString("gif"));
				if (temp.has("gifFrame"))
					rn.roomGifStatic = resolveUrl(picUrl, temp.getString("gifFrame"));
				if(temp.has("max"))
					rn.maxMembers = temp.getInt("max");
				if(temp.has("playtime"))
					rn.playTime = temp.getLong("playtime");
				if (temp.has("richLevel"))
					rn.richLevel = temp.getInt("richLevel");
				if(temp.has("nickname"))
					rn.roomName = temp.getString("nickname").trim();
				if(temp.has("city"))
					rn.cityName = temp.getString("city").trim();
				if(temp.has("roomGender"))
					rn.sex = temp.getInt("roomGender");
				else
					rn.sex = temp.optInt("gender",-1);
				if(temp.has("contribution"))
					rn.contribution = temp.getLong("contribution");
				if(temp.has("livestarttime"))
					rn.liveStartTime = temp.getLong("livestarttime");
				if(temp.has("liveendtime"))
					rn.liveEndTime = temp.getLong("liveendtime");
				if(temp.has("signature"))
					rn.signature = temp.getString("signature");
				if (temp.has("liveType"))	{
					rn.playState = temp.getInt("liveType");
					rn.actorTag = 1;
				} else
					rn.actorTag = 0;
				if (temp.has("isRookie"))
					rn.isNewBeauty = temp.getInt("isRookie");
				if (temp.has("isWeekly"))
					rn.isWeekStar = temp.getInt("isWeekly");
				if (temp.has("sideLabelContent"))
					rn.sideLabelContent = temp.getString("sideLabelContent");
				// The fallback 1 applies only when sideLabelColor is present but not an integer.
				if (temp.has("sideLabelColor"))
					rn.sideLabelColor = temp.optInt("sideLabelColor",1);
				if (temp.has("modeLabelPath"))
					rn.modeLabelPath = temp.getString("modeLabelPath");
				if(temp.has("roomMode"))
					rn.roomMode = temp.getInt("roomMode");
				if(temp.has("icon"))
					rn.roomIcon = temp.getInt("icon");
				if(temp.has("amount"))
					rn.amount = temp.getLong("amount");
				if (temp.has("portrait_path_48"))
					rn.avator48 = resolveUrl(picUrl, temp.getString("portrait_path_48"));
				if (temp.has("roomTheme"))
					rn.roomTheme = temp.getString("roomTheme");
				rn.streamType = RoomConstants.TypeMapper.mapScreenType(temp.optInt("screenType", 1));
				if (temp.has("bLevel")) {
                    String bLevelStr = temp.getString("bLevel");
                    if (!TextUtils.isEmpty(bLevelStr)) {
                        UserLevelParser bLevelParser = new UserLevelParser();
                        bLevelParser.parse(bLevelStr);
                        rn.levelNode = bLevelParser.getLevelInfo();
                    }
                }
                if (temp.has("isOpenGuardCar"))
                    rn.isOpenGuardCar = temp.getBoolean("isOpenGuardCar");
                if(temp.has("actorTag"))
					rn.actorTag = temp.getInt("actorTag");
				// The medal list is another JSON array string, parsed by parseMedalList; an empty
				// string leaves the node's medal list untouched.
				if(temp.has("userMedalList")) {
				    String medalString = temp.optString("userMedalList");
	                DebugLog.debug("userMedalList", "name == " + rn.nickName
	                        + "medalString == "
	                        + medalString);
	                if(!TextUtils.isEmpty(medalString)) 
	                    rn.setMedalList(parseMedalList(medalString));
				}
				if(temp.has("isPlaybackActor"))
					rn.isFavorite = temp.getBoolean("isPlaybackActor");
				// A missing distance stores -1 in liveFlag.
				rn.liveFlag = temp.optInt("distance",-1);
				DebugLog.info("HtmlParser", "roomlist add->" + rn);
				rnList.add(FilterFactory.create().filter(rn));
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return rnList;
	}
	
	/**
	 * Each entry must be a JSON object; unlike the room parsers there is no null skip, so a null
	 * entry ends the parse with the photos built so far. Paths are stored as given, without
	 * resolveUrl.
	 */
	public static ArrayList<Photo> parsePhotoList(String partUrl) {
		ArrayList<Photo> photoList = new ArrayList<Photo>();
		try {
			JSONArray array = new JSONArray(partUrl);
			int len = array.length();
			Photo photo = null;
			for (int i = 0; i < len; i++) {
				JSONObject temp = (JSONObject) array.get(i);
				photo = new Photo();
				if (temp.has("photoId"))
					photo.photoId = temp.getInt("photoId");
				if (temp.has("photo_path_1280"))
					photo.photoUrl = temp.getString("photo_path_1280");
				if (temp.has("photo_path_128"))
					photo.thumbUrl = temp.getString("photo_path_128");
				DebugLog.info("HtmlParser", "add photo->" + photo);
				photoList.add(photo);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return photoList;
	}
	
    /**
     * A null string returns an empty list; one bad entry ends the loop, keeping the medals built
     * before it.
     */
    public static ArrayList<UserMedal> parseMedalList(String gson) {
        ArrayList<UserMedal> medalList = new ArrayList<UserMedal>();
        try {
            if (gson != null) {
                JSONArray array = new JSONArray(gson);
                int len = array.length();
                UserMedal medal = null;
                for (int i = 0; i < len; i++) {
                    JSONObject temp = (JSONObject) array.get(i);
                    medal = new UserMedal();
                    if (temp.has("medalId"))
                        medal.setId(temp.getLong("medalId"));
                    if (temp.has("medalTitle"))
                        medal.setName(temp.getString("medalTitle"));
                    if (temp.has("medalType"))
                        medal.setMedalType(temp.getInt("medalType"));
                    if (temp.has("familyId"))
                        medal.setMedalLevel(temp.getInt("familyId"));
                    // Both fields set the remaining time, and medalExpireTime is read second so it
                    // wins; it is an absolute time turned into milliseconds left, e.g. an expiry
                    // 60000 ms after now gives 60000, and a past one gives a negative value.
                    if (temp.has("leftTime"))
                        medal.setExpireTime(temp.getLong("leftTime"));
                    if (temp.has("medalExpireTime"))
                        medal.setExpireTime((temp.getLong("medalExpireTime") - System
                                .currentTimeMillis()));
                    if (temp.has("medalLevel"))
                        medal.setProgress(temp.getInt("medalLevel"));
                    if (temp.has("medalDesc"))
                        medal.setDescription(temp.getString("medalDesc"));
                    if (temp.has("isTop"))
                        medal.setTotalCount(temp.getInt("isTop"));
                    if (temp.has("bright")) {
                        medal.setCurrentCount(temp.getInt("bright"));
                        medal.setMaxLevel(temp.getInt("bright"));
                    }
                    // medalMedalUrl holds a nested JSON object string with phone_small and
                    // phone_large image urls.
                    if (temp.has("medalMedalUrl")) {
                        JSONObject imageJson = new JSONObject(temp.getString("medalMedalUrl"));
                        if (imageJson.has("phone_small"))
                            medal.setIconUrl(imageJson.getString("phone_small"));
                        if (imageJson.has("phone_large"))
                            medal.setGrayImageUrl(imageJson.getString("phone_large"));              
                    }
                    DebugLog.info("HtmlParser", "add photo->" + medal);
                    medalList.add(medal);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return medalList;
    }
	
	/**
	 * Unlike parseMedalList, each entry has its own try, so a bad entry is logged and skipped
	 * while later entries are still parsed; only a malformed array string gives an empty list.
	 */
	public static ArrayList<UserMedal> parseExpiringMedalList(String partUrl) {
		ArrayList<UserMedal> medalList = new ArrayList<UserMedal>();
		try {
			JSONArray array = new JSONArray(partUrl);
			int len = array.length();
			UserMedal medal = null;
			for (int i = 0; i < len; i++) {
				try {
					JSONObject temp = (JSONObject) array.get(i);
					medal = new UserMedal();
					if (temp.has("medalId"))
						medal.setId(temp.getLong("medalId"));
					if (temp.has("medalTitle"))
						medal.setName(temp.getString("medalTitle"));
					if (temp.has("medalType"))
						medal.setMedalType(temp.getInt("medalType"));
					// endTime is absolute; the stored expire time is the milliseconds remaining
					// from now.
					if (temp.has("endTime"))
						medal.setExpireTime(temp.getLong("endTime") - System.currentTimeMillis());
					if (temp.has("medalDesc"))
						medal.setDescription(temp.getString("medalDesc"));
					// Each medal in this list is marked with a current count of 1.
					medal.setCurrentCount(1);	
					if (temp.has("medalIcon")){
						medal.setIconUrl(temp.getString("medalIcon"));
						medal.setGrayImageUrl(temp.getString("medalIcon"));
					}
					// When medalIcon is itself a JSON object string, its phone_small and
					// phone_large values replace the raw value set just above.
					if (temp.has("medalIcon"))
						try{
	                        JSONObject imageJson = new JSONObject(temp.getString("medalIcon"));
	                        if (imageJson.has("phone_small"))
	                            medal.setIconUrl(imageJson.getString("phone_small"));
	                        if (imageJson.has("phone_large"))
	                            medal.setGrayImageUrl(imageJson.getString("phone_large"));              
						} catch (Exception e) {
							medal.setIconUrl("");
							medal.setGrayImageUrl("");
						}
					
					// A missing medalRefId stores 0.
					medal.setLightCount(temp.optInt("medalRefId"));
					if(temp.has("lightState"))
						medal.setMaxLevel(temp.getInt("lightState"));
					DebugLog.info("HtmlParser", "add photo->" + medal);
					medalList.add(medal);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return medalList;
	}
	
}
