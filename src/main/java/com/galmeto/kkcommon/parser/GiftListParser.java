/*
 * Turns the gift-list response into the GiftManager singleton's state and keeps a merged copy on
 * disk in gift.txt under AppConfig.giftCacheDir. parse checks TagCode and merges the response into
 * the cached copy with Gson. It then re-reads that copy, so version, icon URL parts, corner-mark
 * icons, gifts and CDN host come from the cache. parseGifts builds a Gift per array entry and
 * registers each with GiftManager. When asked, it also hands catalog 6 gifts to DownloadManager2;
 * parseGiftsOnly runs it without that hand-off.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.gift.AllGiftAboutInfo;
import com.galmeto.kkcommon.room.gift.AllGiftInfo;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DownloadManager2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListParser extends BaseParser {
	private static final String TAG = GiftListParser.class.getSimpleName();
	private final String giftListKey = "giftList";
	/**
	 * Reset to false only on TagCode 0, then set to true when the response carried all four keys
	 * giftVersion, giftListResourceURL, iconUrl and giftList; another TagCode leaves the previous
	 * value.
	 */
	private boolean giftCached = false;

	public GiftListParser() {
	}

	public boolean isGiftCached() {
		return giftCached;
	}

	@Override
	public long parse(String jsonString) {
		DebugLog.info(TAG, "jsonStr->" + jsonString);
		long tag = -1;
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String tagcode = json.getString("TagCode");
				tag = tagcode != null ? Long.parseLong(tagcode) : -1;
				// Only TagCode 0 touches the cache or GiftManager; any other code is returned
				// unchanged, and a missing TagCode gives -1.
				if (tag == 0) {
					String sLastGift = CommonUtil.readStringFromFile(AppConfig.giftCacheDir, "gift.txt");
					
					giftCached = false;
					// The merge runs only for a complete response; otherwise the cached copy, if
					// any, is applied below unchanged.
					if(json.has("giftVersion") && json.has("giftListResourceURL") && json.has("iconUrl") && json.has("giftList")) {
						Gson gson = new Gson();
						AllGiftAboutInfo newInfo = gson.fromJson(jsonString, AllGiftAboutInfo.class);
						if(!TextUtils.isEmpty(sLastGift)) {//已缓存 有更新
							AllGiftAboutInfo oldInfo = gson.fromJson(sLastGift, AllGiftAboutInfo.class);
							if(oldInfo != null){//已缓存 有更新
								if(newInfo != null) {
									ArrayList<AllGiftInfo> oldGifts = oldInfo.getGiftList();
									ArrayList<AllGiftInfo> newGifts = newInfo.getGiftList();
									ArrayList<AllGiftInfo> tempGifts = new ArrayList<AllGiftInfo>();
									if(oldGifts != null) {
										// Each new gift replaces an equal cached entry by removing
										// it and appending the new one, so updated gifts move to
										// the end and cached gifts absent from the response stay.
										// Example: cached [A, B] and response [B', C], with B'
										// equal to B, give [A, B', C].
										if(newGifts != null && newGifts.size() > 0) {
											for (AllGiftInfo newInfo2 : newGifts) {
												if(oldGifts.contains(newInfo2)) {
													oldGifts.remove(newInfo2);
												}
												oldGifts.add(newInfo2);
											}
										}
									}else{
										if(newGifts != null && newGifts.size() > 0) {
											tempGifts.addAll(newGifts);
											// With no cached list, the whole new info replaces the
											// cached one; an empty new list keeps the old object
											// with its null list.
											oldInfo = newInfo;
										}
									}
									// Version, resource URL and icon URL are taken from the
									// response even when the gift list itself was merged.
									oldInfo.setGiftVersion(newInfo.getGiftVersion());
									oldInfo.setGiftListResourceURL(newInfo.getGiftListResourceURL());
									oldInfo.setIconUrl(newInfo.getIconUrl());
								}
								sLastGift = gson.toJson(oldInfo);
								CommonUtil.writeObjectToFile(sLastGift, AppConfig.giftCacheDir, "gift.txt", false);
							} else {
								if(newInfo != null) {
									// When the cached text does not deserialize, the raw response
									// overwrites it and becomes the source for the steps below.
									sLastGift = jsonString;
									CommonUtil.writeObjectToFile(sLastGift, AppConfig.giftCacheDir, "gift.txt", false);
								}
							}
						} else {//未缓存
							// With nothing cached, sLastGift stays empty, so the steps below read
							// the response itself.
							String sNewGift;
							if(newInfo != null) {
								sNewGift = gson.toJson(newInfo);
							}else{
								sNewGift = jsonString;
							}
							CommonUtil.writeObjectToFile(sNewGift, AppConfig.giftCacheDir, "gift.txt", false);
						}
						giftCached = true;
					}
					// From here json points at the cached copy when one exists, so GiftManager
					// receives cached values even for a response lacking some keys.
					if(!TextUtils.isEmpty(sLastGift))
						json = new JSONObject(sLastGift);
					if (json.has("giftVersion"))
						GiftManager.getInstance().setGiftVersion(json.optInt("giftVersion"));
					if (json.has("giftListResourceURL")) {
						// giftListResourceURL holds a nested JSON object as a string. Its prefix
						// and suffix pairs are stored for the icon, small icon, transparent cover,
						// animation, zip and apng URLs.
						sLastGift = json.optString("giftListResourceURL");
						JSONObject object = new JSONObject(sLastGift);
						GiftManager.getInstance().setIconPrefix(object.optString("androidIcon_preURL"));
						GiftManager.getInstance().setIconSuffix(object.optString("androidIcon_sufURL"));
						GiftManager.getInstance().setLockedIconPrefix(object.optString("androidSmallIcon_preURL"));
						GiftManager.getInstance().setLockedIconSuffix(object.optString("androidSmallIcon_sufURL"));
						GiftManager.getInstance().setCoverPrefix(object.optString("androidTransparentIcon_preURL"));
						GiftManager.getInstance().setCoverSuffix(object.optString("androidTransparentIcon_sufURL"));
						GiftManager.getInstance().setAnimPrefix(object.optString("androidGif_preURL"));
						GiftManager.getInstance().setAnimSuffix(object.optString("androidGif_sufURL"));
						GiftManager.getInstance().setDefaultPrefix(object.optString("androidZip_preURL"));
						GiftManager.getInstance().setDefaultSuffix(object.optString("androidZip_sufURL"));
						GiftManager.getInstance().setBgPrefix(object.optString("android_apng_preURL"));
						GiftManager.getInstance().setBgSuffix(object.optString("android_apng_sufURL"));

					}
					if (json.has("iconUrl")) {
						String sIconUrlList = json.optString("iconUrl");
						parseGiftMarkIcons(sIconUrlList);
					}
					if (json.has("giftList")) {
						// The updating flag is raised while GiftManager's gifts are cleared and
						// rebuilt from the list.
						GiftManager.getInstance().setUpdating(true);
						GiftManager.getInstance().clearGifts();
						String sGifts = json.getString("giftList");
						parseGifts(sGifts, true);
						GiftManager.getInstance().setUpdating(false);
					}
					if (json.has("grammarId")) {
						GiftManager.getInstance().setCdnHost(json.getString("grammarId"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = -1;
		}
		return tag;
	}

	/** Parses only the gift list, without queueing any downloads. */
	public void parseGiftsOnly(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// Gifts are added to GiftManager without clearing it first, unlike the path in parse.
			if (json != null && json.has("giftList")) {
				String sGifts = json.getString("giftList");
				this.parseGifts(sGifts, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers each entry with a non-zero icon mark and a non-empty android URL. An entry lacking
	 * android throws and ends the loop, but icons added before it stay.
	 */
	private void parseGiftMarkIcons(String jsonString) {
		DebugLog.info(TAG, "parseGiftMarkIconUrl ->" + jsonString);

		try {
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); ++i) {

				JSONObject object = (JSONObject) array.get(i);

				int mark = object.optInt("icon", 0);
				String androidUrl = object.getString("android");

				if (0 != mark && !TextUtils.isEmpty(androidUrl)) {

					GiftManager.getInstance().addMarkIcon(mark, androidUrl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts each Gift into GiftManager as it is built. An exception midway keeps the gifts already
	 * added and skips the download hand-off.
	 */
	public void parseGifts(String jsonString, boolean isDownload) {
		DebugLog.info(TAG, "parseGift->" + jsonString);
		try {
			JSONArray array = new JSONArray(jsonString);
			int length = array.length();
			JSONObject object;
			Gift gift;
			ArrayList<Gift> giftList = new ArrayList<Gift>();
			ArrayList<Gift> downloadList = new ArrayList<Gift>();
			for (int i = 0; i < length; i++) {
				object = (JSONObject) array.get(i);
				gift = new Gift();
				gift.setId(object.optInt("giftId"));
				gift.setPrice(object.optInt("sendPrice"));
				// the room's gift cells and the send totals read the price as the sort time (BaseGiftController, GiftScroller)
				gift.setSortTime(object.optInt("sendPrice"));
				gift.setName(object.optString("giftName"));
				gift.setUnit(object.optString("unit"));
				gift.setType(object.optInt("catalogId"));
				gift.setCatalogName(object.optString("catalogName"));
				gift.setBelong(object.optInt("belong"));
				gift.setLuxury(object.optInt("luxury"));
				gift.setCornerMarkId(object.optInt("icon"));
				gift.setOfficialTop(object.optInt("officialtop"));
				// Only invideo equal to 1 counts as in video; any other value, or a missing key
				// read as 0, gives false.
				gift.setInVideo(object.optInt("invideo") == 1 ? true : false);
				gift.setVersion(object.optLong("version"));
				gift.setAppId(object.optInt("appId"));
				gift.setValid(object.optInt("valid"));
				gift.setNotice(object.optString("notice"));
				// Catalog 6 gifts are keyed by name. Others use the decimal hashCode of the URL
				// GiftManager builds from id and catalog, so a URL hashing to -12345 gives the key
				// "-12345".
				if (gift.getType() == 6) {
					gift.setResourceKey(gift.getName());
				} else {
					gift.setResourceKey(String.valueOf(GiftManager.getInstance().getGiftUrlByType(gift.getId(), gift.getType()).hashCode()));
				}
				giftList.add(gift);
				GiftManager.getInstance().putGift(gift);
				// gifts of catalog 6 are queued for download
				if (gift.getType() == 6) {
					downloadList.add(gift);
				}
			}
			// Downloads are queued only when isDownload is set and at least one catalog 6 gift was
			// found.
			if (downloadList.size() > 0 && isDownload) {
				DownloadManager2.getInstance().setGiftList(downloadList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
