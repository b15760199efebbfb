/*
 * Reads a server reply whose numeric TagCode signals success. On code 0 it keeps the wsUrl and
 * catchDollRecordId values for the getters. parse returns the code, or -1 when TagCode is absent
 * or anything in parsing throws.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class CatchDollRecordParser extends BaseParser {

	/**
	 * Set only by a parse that returns 0; any other result leaves the value from an earlier call,
	 * or 0.
	 */
	private long catchDollRecordId;
	
	private String wsUrl;
	
	public String getWsUrl() {
		return wsUrl;
	}

	public long getCatchDollRecordId() {
		return catchDollRecordId;
	}

	@Override
	public long parse(String jsonString) {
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
                	wsUrl = getString3("wsUrl");
                	catchDollRecordId = getLong2("catchDollRecordId");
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
