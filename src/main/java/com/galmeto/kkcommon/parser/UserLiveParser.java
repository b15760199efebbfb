/*
 * Reads the live type, screen type and room source of a user's room into public fields. A present,
 * nonzero TagCode is returned at once. Otherwise the three optional keys are read, and the method
 * returns the base class's getCode() rather than its own result.
 */
package com.galmeto.kkcommon.parser;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLiveParser extends BaseParser {

    private final String tag = "UserLiveParser";

    public int liveType;

    public int screenType;

    public int roomSource;

    private String liveTypeKey = "liveType";

    private String screenTypeKey = "screenType";

    private String roomSourceKey = "roomSource";

    @Override
    public long parse(String jsonStr) {
        Log.i(tag, "jsonStr->" + jsonStr);
        long result = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String rt = json.getString("TagCode");
                if (rt != null)
                    result = Long.parseLong(rt);
                // Without a TagCode key the fields are still read, because only a present, nonzero
                // code stops early.
                if (result != 0)
                    return result;
            }
            if (json.has(liveTypeKey)) {
                liveType = json.getInt(liveTypeKey);
            }
            if (json.has(screenTypeKey)) {
                screenType = json.getInt(screenTypeKey);
            }
            if (json.has(roomSourceKey)) {
                roomSource = json.getInt(roomSourceKey);
            }
        } catch (JSONException e) {
            // A value of the wrong type stops the later reads, and fields already set keep their
            // values.
            ThrowableExtension.printStackTrace(e);
        }
        // The local result is used only on the early return above.
        return getCode();
    }

}
