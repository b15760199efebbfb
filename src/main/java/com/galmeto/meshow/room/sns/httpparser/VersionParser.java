/*
 * Copies the "version" string of a successful response into the public version field. The result
 * is the TagCode, or -1 when any read fails, including a successful response that has no
 * "version".
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class VersionParser extends BaseParser {
    private final static String TAG = VersionParser.class.getSimpleName();

    /**
     * Left unchanged, and null on a new parser, unless TagCode is zero and "version" is present.
     */
    public String version;

    @Override
    public long parse(String jsonStr) {
        DebugLog.info(TAG, "jsonStr->" + jsonStr);
        long TagCode = -1L;

        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String resTag = json.getString("TagCode");
                if (resTag != null) {
                    TagCode = Long.parseLong(resTag);
                }
                if (TagCode == 0L) {
                    version = json.getString("version");
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            TagCode = -1L;
        }
        return TagCode;
    }
}
