/*
 * Builds the room's emoticon list as UserCard entries and saves the image URL parts in
 * CommonSettings. Up to four URL parts are read, and each one present goes into its own
 * CommonSettings extra-text slot. Every emotion object then becomes a UserCard whose URL is
 * prefix, id, then suffix, for each complete prefix and suffix pair. The list is rebuilt on every
 * parse() and read through getEmoInfos.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 房间表情信息的解析
 *
 */
public class RoomEmoInfoParser extends JsonBean
{
	private static final String TAG = RoomEmoInfoParser.class.getSimpleName();
	private final String pngPreUrlKey = "pngPreUrl_android";
	private final String pngResUrlKey = "pngResUrl_android";
	private final String pngPreUrl3Key = "pngPreUrl_android3";
	private final String pngResUrl3Key = "pngResUrl_android3";
	private final String emotionListKey = "emotionList";         //表情列表JSONArray的key
	private final String idKey = "id";            //表情id的key
	private final String nameKey = "name";   //表情名字的key
	
	/**
	 * Null until parse(); it becomes an empty list when emotionList is missing or empty.
	 */
	private ArrayList<UserCard> emoInfos ; //每个表情为其中的一项
	public RoomEmoInfoParser(JSONObject json){
		super(json);
	}
	

	public ArrayList<UserCard> getEmoInfos()
	{
		return emoInfos;
	}


	public void parse(){
		DebugLog.info(TAG, "RoomEmoInfoParser Parser = " + json.toString());
		
		try {
			parseEmoInfos();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseEmoInfos(){
		try {
			emoInfos = new ArrayList<UserCard>();
			// Empty defaults mean that a missing prefix or suffix skips that URL set for every
			// emoticon.
			String pngPreUrl = "";
			String pngResUrl = "";
			String pngPreUrl3 = "";
			String pngResUrl3 = "";
			// Each part is saved to CommonSettings as soon as it is read, so the settings change
			// even if the emotion list later fails to parse.
			if (json.has(pngPreUrlKey)) {
				pngPreUrl = json.getString(pngPreUrlKey);
				CommonSettings.getInstance().setExtraText1(pngPreUrl);
			}
			if (json.has(pngResUrlKey)) {
				pngResUrl = json.getString(pngResUrlKey);
				CommonSettings.getInstance().setExtraText2(pngResUrl);
			}
			
			if (json.has(pngPreUrl3Key)) {
				pngPreUrl3 = json.getString(pngPreUrl3Key);
				CommonSettings.getInstance().setExtraText3(pngPreUrl3);
			}
			if (json.has(pngResUrl3Key)) {
				pngResUrl3 = json.getString(pngResUrl3Key);
				CommonSettings.getInstance().setExtraText4(pngResUrl3);
			}
			
			if (json.has(emotionListKey)) {
				String emotionListJSON = json.getString(emotionListKey);
				if (!TextUtils.isEmpty(emotionListJSON)){
					JSONArray emotions = new JSONArray(emotionListJSON);
					// A JSONException on any element ends the loop, keeping the emoticons already
					// added.
					for (int k = 0; k < emotions.length(); k++) {
						JSONObject emotionInfo = emotions.getJSONObject(k);
						if (emotionInfo != null) {
							UserCard emotionInfoUtils = new UserCard();
							// An entry without an id is still added, carrying only its name.
							if (emotionInfo.has(idKey)) {
								emotionInfoUtils.setId(emotionInfo.getInt(idKey));
								if(!TextUtils.isEmpty(pngPreUrl) && !TextUtils.isEmpty(pngResUrl)){
									// For example, prefix "a/", id 7 and suffix ".png" give
									// "a/7.png". The cache path joins the room emoticon cache
									// directory, the URL's hashCode and the suffix again.
									String url = pngPreUrl + emotionInfo.getInt(idKey) + pngResUrl;
									String cacheKey = AppConfig.roomEmoCacheDir + 
											url.hashCode() + pngResUrl;
									emotionInfoUtils.setPngUrl(url);
									emotionInfoUtils.setPngCachePath(cacheKey);
								}
								if(!TextUtils.isEmpty(pngPreUrl3) && !TextUtils.isEmpty(pngResUrl3)){
									String url = pngPreUrl3 + emotionInfo.getInt(idKey) + pngResUrl3;
									// The second set's cache key comes from the id alone via
									// CommonUtil.buildCacheKey, unlike the first set's path built
									// from the URL hash.
									String cacheKey = CommonUtil.buildCacheKey(emotionInfo.getInt(idKey));
									emotionInfoUtils.setPng3Url(url);
									emotionInfoUtils.setPng3CacheKey(cacheKey);
								}
							}
							if (emotionInfo.has(nameKey)) {
								emotionInfoUtils.setName(emotionInfo.getString(nameKey));
							}
							emoInfos.add(emotionInfoUtils);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
