/*
 * Reads a page of servers from a successful reply (TagCode 0). It takes the count, a pathPrefix
 * and a servers array whose entries become ContentDetail records, each with a Price and a cover
 * URL. parse returns the code, or -1 on a missing TagCode or any exception.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.ContentDetail;
import com.galmeto.kkcommon.struct.Price;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务列表解析器
 */
public class ServerListParser extends BaseParser {
	
	private List<ContentDetail> servers;
	
	public List<ContentDetail> getServers() {
		return servers;
	}

	private int count;
	
	public int getCount() {
		return count;
	}

	private String pathPrefix;
	
    @Override
    public long parse(String jsonString)
    {
        long tag = -1;
        try
        {
            json = new JSONObject(jsonString);
            if (json.has("TagCode"))
            {
                String tagString = json.getString("TagCode");
                if (tagString != null)
                    tag = Long.parseLong(tagString);
                if (tag == 0)
                {
                	pathPrefix = getString3("pathPrefix");
                	count = getInt2("count");
                	if(json.has("servers")) {
						// A new list is made only when servers is present, so without that key
						// getServers keeps the earlier list. optJSONArray gives null for a
						// non-array value, and the length call then throws into the catch.
						servers = new ArrayList<ContentDetail>();
						
                		ContentDetail cd;
                		JSONArray sArray = json.optJSONArray("servers");
                		JSONObject so;
                		for(int i=0; i<sArray.length(); ++i) {
                			so = sArray.getJSONObject(i);
                			cd = new ContentDetail();

                			// ContentDetail fields carry server data: startTime the serverId,
                			// endTime the actorId, link the nickname, payType the actorState and
                			// status the state. Missing keys become 0 or "".
                			cd.startTime = so.optLong("serverId");
                			cd.typeId = so.optInt("typeId");
                			cd.endTime = so.optLong("actorId");
                			cd.price = new Price();
                			cd.price.amount = so.optLong("price");
                			cd.price.unit = so.optInt("unit");
            				cd.link = so.optString("nickname");
                			cd.payType = so.optInt("actorState");
                			cd.status = so.optInt("state");

                			// The poster path is appended to pathPrefix with no separator added.
                			cd.cover = pathPrefix + so.optString("posterPath_256");
                			servers.add(cd);
                		}
					}
                }
            }
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
            tag = -1;
        }
        return tag;
    }
}
