/*
 * Reads a JSON reply into familyId and familyName and returns its TagCode, or -1 when TagCode is
 * absent or parsing fails.
 */
package com.galmeto.meshow.push.apply.response;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class FamilyInfoResponse extends BaseParser {

    public int familyId;
    public String familyName;

    @Override
    public long parse(String info) {
        long tagCode=-1;

        try {
            json = new JSONObject(info);

            if (json.has("TagCode")) {
                String tagCodeStr = json.getString("TagCode");
                if (tagCodeStr != null) {
                    // A non-numeric TagCode throws here, so -1 is returned and neither field is
                    // read.
                    tagCode = Long.parseLong(tagCodeStr);
                }
            }

            // Both fields are read even when TagCode is nonzero; an exception midway keeps
            // whatever was set before it.
            if (json.has("familyId")) {
                familyId = getInt2("familyId");
            }

            if (json.has("familyName")) {
                familyName = getString3("familyName");
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return tagCode;
    }
}
