/*
 * Builds a ContentDetail from a video detail response when TagCode is 0: first the scalar fields,
 * then video entries, image entries and labels, each from an optional array. Video URLs are joined
 * to mediaPathPrefix and image URLs to pathPrefix. The result is TagCode, or -1 when TagCode is
 * absent or on any exception. Because videoInfo is assigned before the arrays are read, a failure
 * midway can leave a partly filled object while returning -1.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.struct.ContentDetail;
import com.galmeto.kkcommon.struct.ExtraItem;
import com.galmeto.kkcommon.struct.KeyedItem;
import com.galmeto.kkcommon.struct.Price;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDetailParser extends BaseParser
{
	private String pathPrefix;
	private String mediaPathPrefix;
	private ContentDetail videoInfo;

	public VideoDetailParser()
	{
	}

	public ContentDetail getVideoInfo()
	{
		return videoInfo;
	}

	@Override
	public long parse(String jsonString)
	{
		long ret = -1;
		try
		{
			json = new JSONObject(jsonString);

			if (json.has("TagCode"))
			{
				String tagcode = json.getString("TagCode");
				ret = tagcode != null ? Long.parseLong(tagcode) : -1;
				if (ret == 0)
				{
					pathPrefix = getString3("pathPrefix");
					mediaPathPrefix = getString3("mediaPathPrefix");
					// A new ContentDetail is made on each successful TagCode, so data from an
					// earlier response is not carried over.
					videoInfo = new ContentDetail();
					videoInfo.startTime = getLong2("serverId");// 用于存储serverId
					videoInfo.endTime = getLong2("actorId");// 用于保存actorId
					videoInfo.typeId = getInt2("typeId");
					videoInfo.title = getString3("typeName");
					videoInfo.description = getString3("content");
					videoInfo.status = getInt2("state");
					videoInfo.note = getString3("checkContent");
					videoInfo.price = new Price();
					videoInfo.price.amount = getLong2("price");
					videoInfo.price.unit = getInt2("unit");
					// The cover is a plain concatenation, e.g. prefix "p/" and poster path "a.jpg"
					// give "p/a.jpg".
					videoInfo.cover = pathPrefix + getString3("posterPath_256");
					// Several fields carry other data: note holds checkContent, payType holds
					// actorState and rating holds totalOrderCount.
					videoInfo.payType = getInt2("actorState");
					videoInfo.rating = getInt2("totalOrderCount");

					ExtraItem item;
					if (json.has("resVideos"))
					{
						JSONArray array = json.optJSONArray("resVideos");
						List<ExtraItem> videos = new ArrayList<ExtraItem>();
						JSONObject obj;
						for (int i = 0; i < array.length(); i++)
						{
							obj = array.getJSONObject(i);
							item = new ExtraItem();
							// Video entries are marked selected and image entries are not, which
							// tells the two kinds apart; count holds each entry's checkState.
							item.videoUrl = mediaPathPrefix + obj.optString("videoUrl");
							item.videoDuration = obj.optInt("videoDur");
							item.videoFrom = obj.optInt("videoFrom");
							item.width = obj.optInt("videoWidth");
							item.height = obj.optInt("videoHeight");
							item.imageUrl = mediaPathPrefix + obj.optString("imgUrl");
							item.imageUrl400 = mediaPathPrefix + obj.optString("imgUrl_400");// 小图
							item.count = obj.optInt("checkState");
							item.selected = true;
							videos.add(item);
						}
						videoInfo.items = videos;
					}
					if (json.has("resImages"))
					{
						JSONArray array = json.optJSONArray("resImages");
						List<ExtraItem> images = new ArrayList<ExtraItem>();
						JSONObject obj;
						for (int i = 0; i < array.length(); i++)
						{
							obj = array.getJSONObject(i);
							item = new ExtraItem();
							item.imageUrl = pathPrefix + obj.optString("imgUrl");
							item.imageUrl1280 = pathPrefix + obj.optString("imgUrl_1280");
							item.imageUrl720 = pathPrefix + obj.optString("imgUrl_720");
							// label holds the 640 image URL, not a text label.
							item.label = pathPrefix + obj.optString("imgUrl_640");
							item.count = obj.optInt("checkState");
							item.selected = false;
							images.add(item);
						}
						videoInfo.extraItems = images;
					}
					if (json.has("labels"))
					{
						// Labels keep each entry's id and name with no prefix applied.
						JSONArray array = json.optJSONArray("labels");
						List<KeyedItem> labels = new ArrayList<KeyedItem>();
						KeyedItem keyedItem;
						JSONObject obj;
						for (int i = 0; i < array.length(); i++)
						{
							obj = array.getJSONObject(i);
							keyedItem = new KeyedItem();
							keyedItem.id = obj.optInt("id");
							keyedItem.name = obj.optString("name");
							labels.add(keyedItem);
						}
						videoInfo.keyedItems = labels;
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
}
