package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the family the current user belongs to: its id and name, its medal, and the user's role
 * in it.
 */
public class UserFamilyParser extends BaseParser {
    public int familyId;
    public String familyName;
    public String medal;
    public int memberRole;

    @Override
    public long parse(String jsonString) {
        long tag = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tagString = json.getString("TagCode");
                if (tagString != null)
                    tag = Long.parseLong(tagString);
                if (tag == 0) {
                    familyId = getInt2("familyId");
                    familyName = getString3("familyName");
                    medal = getString3("familyMedal");
                    memberRole = getInt2("memberRole");
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            tag = -1;
        }
        return tag;
    }
}
