package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

/**
 * Reads the reply to a request made for one user (ownerId, given by the caller): its TagCode and
 * lastReadTime.
 */
public class DynamicNewsParser extends BaseParser {
    public final long ownerId;
    public int lastReadTime;

    public DynamicNewsParser(long ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public long parse(String jsonStr) {
        long tag = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (tagStr != null)
                    tag = Long.parseLong(tagStr);
                if (tag == 0) {
                    lastReadTime = getInt2("lastReadTime");
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            tag = -1;
        }
        return tag;
    }

    /** Drops what the last parse read. */
    public void clearMessages() {
        lastReadTime = 0;
        release();
    }
}
