/*
 * Builds banner AdInfo entries from a response whose bannerList field holds a JSON array, and only
 * when TagCode is 0. Each banner's path, link and title are copied into several aliased AdInfo
 * fields. Entries are appended to the public bannerList, which parse never clears.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerListParser extends BaseParser {

	private final String tag = BannerListParser.class.getSimpleName();

	public ArrayList<AdInfo> bannerList = new ArrayList<AdInfo>();

	@Override
	public long parse(String jsonStr) {
		// This local shadows the tag field, so the log calls below name this.tag explicitly.
		long tag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String code = json.getString("TagCode");
				if (code != null)
					tag = Long.parseLong(code);
				if (tag == 0) {
					String taskListStr = getString3("bannerList");
					if (!TextUtils.isEmpty(taskListStr)) {
						// The inner catch keeps a bad array from changing the result: banners
						// added before the failure stay in the list and the method still returns
						// 0.
						try {
							JSONArray taskList = new JSONArray(taskListStr);
							int count = taskList.length();
							for (int i = 0; i < count; i++) {
								// A non-object element throws ClassCastException here, and the
								// inner catch handles it.
								JSONObject activity = (JSONObject) taskList.get(i);
								AdInfo activityInfo = new AdInfo();
								if(activity.has("bannerId")){
									activityInfo.bannerId = activity.getInt("bannerId");
								}
								if(activity.has("androidBannerPath")){
									activityInfo.bannerPath = activity.getString("androidBannerPath");
									// The same path serves as banner, image and thumbnail URL.
									activityInfo.imageUrl = activityInfo.bannerPath;
									activityInfo.thumbUrl = activityInfo.imageUrl;
								}
								if(activity.has("linkPath")){
									activityInfo.linkPath = activity.getString("linkPath");
									activityInfo.url = activityInfo.linkPath;
									activityInfo.linkUrl = activityInfo.linkPath;
								}
								if(activity.has("bannerTitle")){
									activityInfo.bannerTitle = activity.getString("bannerTitle");
									activityInfo.title = activityInfo.bannerTitle;
								}

								// roomId falls back to 0 when absent.
								activityInfo.roomId = activity.optLong("roomId", 0L);
								bannerList.add(activityInfo);
							}
						}catch (Exception e){
							DebugLog.error(this.tag, "get activityList failed" );
							e.printStackTrace();
						}
					}else{
						DebugLog.error(this.tag, "TaskList null");
					}
					if (bannerList != null){
						DebugLog.verbose(this.tag, "get adList size=>" + bannerList.size());
					}else{
						DebugLog.error(this.tag, "adList is null");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = -1;
		}
		return tag;
	}
}
