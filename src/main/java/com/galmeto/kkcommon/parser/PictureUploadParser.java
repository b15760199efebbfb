/*
 * Parses a picture upload response and returns its TagCode. When the code is 0 it also stores the
 * pictureId read from the same object, and getResponse exposes the whole parsed JSON.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class PictureUploadParser extends BaseParser {

    private int pictureId;

    public JSONObject getResponse() {
        return json;
    }

    @Override
    public long parse(String jsonStr) {
        long result = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String rt = json.getString("TagCode");
                if (rt != null)
                    result = Integer.parseInt(rt);
                if (result == 0) {
                    pictureId = getInt2("pictureId");
                }
            }
        } catch (Exception e) {
            // Errors are printed but result is not reset, so a failure after TagCode 0 still
            // returns 0.
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

}
