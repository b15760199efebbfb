/*
 * Logs the raw response and, when TagCode is 0, builds a list of RankedItem episodes from
 * episodeList. The list is sorted with Collections.sort, which uses RankedItem's natural ordering.
 * Without episodeList, episodes keeps its previous value, which is null on a new instance. Only
 * JSONException is caught, and it resets the returned code to -1.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.struct.RankedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeListParser extends BaseParser {

    private int count;
	private final String parserTag = "EpisodeInfoParser";

	private List<RankedItem> episodes;

	public List<RankedItem> getEpisodes() {
		return episodes;
	}

    @Override
    public long parse(String JsonStr) {
		DebugLog.info(parserTag, "jsonStr->" + JsonStr);
        long resultCode = -1L;
        try {
            json = new JSONObject(JsonStr);
            if (json.has("TagCode")) {
                String sResultCode = getString3("TagCode");
                if (!TextUtils.isEmpty(sResultCode)) {
                    resultCode = Long.parseLong(sResultCode);
                }

                if (resultCode == 0L) {
                    count = getIntOrDefault("count", 0);
                    JSONArray episodeList = json.optJSONArray("episodeList");
                    if (episodeList != null) {
                        episodes = new ArrayList<RankedItem>();
                        for (int i = 0; i < episodeList.length(); i++) {
                            // A non-object element throws JSONException here. The method then
                            // returns -1 while episodes keeps the unsorted items added so far.
                            JSONObject episode = episodeList.getJSONObject(i);
                            RankedItem item = new RankedItem();
                            item.key = episode.optInt("episodeId");
                            item.label = episode.optString("episodeTitle");
                            item.rank = episode.optInt("episodeNumber");
                            item.name = episode.optString("poster");
                            item.summary = episode.optString("episodeURL");
                            long startTime = episode.optLong("startTime");
                            // Stores the episode length, not a point in time. For example,
                            // startTime 1000 and endTime 4600 give 3600. A missing key reads as 0,
                            // so a missing startTime makes timestamp equal endTime.
                            item.timestamp = episode.optLong("endTime") - startTime;
                            episodes.add(item);
                        }
                        Collections.sort(episodes);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultCode = -1L;
        }

        return resultCode;
    }

}
