/*
 * Parses a family list reply: TagCode is read first and any nonzero value returns at once,
 * otherwise each object in the familyInfoList array becomes a FamilyItem appended to familyList.
 * The returned code is also kept in the public tagCode field.
 */
package com.galmeto.meshow.push.apply.response;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.push.struct.FamilyItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyListResponse extends BaseParser {

    public long tagCode;

    /**
     * Never cleared in parse, so parsing twice on one instance appends the second list after the
     * first.
     */
    public ArrayList<FamilyItem> familyList = new ArrayList<FamilyItem>();

    private final String familyInfoListKey = "familyInfoList";
    private final String familyNameKey = "familyName";
    private final String familyIdKey = "familyId";

    @Override
    public long parse(String info) {

        tagCode=-1;

        try {
            json = new JSONObject(info);

            if (json.has("TagCode")) {
                String tagCodeStr = json.getString("TagCode");
                if (tagCodeStr != null) {
                    tagCode = Long.parseLong(tagCodeStr);
                }

                // Only a present, nonzero TagCode stops here; a missing TagCode still parses the
                // list but returns -1.
                if (tagCode != 0) {
                    return tagCode;
                }
            }

            String infoList = getString3(familyInfoListKey);

            if (!TextUtils.isEmpty(infoList)) {
                JSONArray infoArray = new JSONArray(infoList);
                for (int i = 0; i < infoArray.length(); i++) {
                    // Shadows the inherited json field; a non-object element throws
                    // ClassCastException, ending the loop with earlier items kept.
                    JSONObject json = (JSONObject) infoArray.get(i);
                    // Keys missing from an element leave that item's defaults in place.
                    FamilyItem item = new FamilyItem();
                    if (json.has(familyNameKey)) {
                        item.name = json.getString(familyNameKey);
                    }
                    if (json.has(familyIdKey)) {
                        item.id = json.getInt(familyIdKey);
                    }
                    familyList.add(item);
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return tagCode;
    }
}
