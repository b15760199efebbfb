/*
 * Parses the line-list response into CdnLine entries and returns the TagCode. It returns −1 when
 * parsing fails, and the list is filled only when the tag is 0. Each entry gets its cdnType as id,
 * a name built from its position in the array, and a recommended flag when its id equals
 * defaultCdnType.
 */
package com.galmeto.meshow.push.request.parse;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.push.model.CdnLine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CdnLineParser extends BaseParser {
    /**
     * Never cleared, so parsing twice with the same instance appends to the earlier entries.
     */
    private ArrayList<CdnLine> lines = new ArrayList<>();
    /**
     * Stays −1 when the response omits defaultCdnType.
     */
    private int defaultCdnType = -1;

    public ArrayList<CdnLine> getLines() {
        return lines;
    }

    @Override
    public long parse(String jsonString) {
        long tag = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                final String tagStr = json.getString("TagCode");
                if (tagStr != null) {
                    tag = Long.parseLong(tagStr);
                }
                // A non-zero tag is returned as it is, without reading any lines.
                if (tag == 0) {
                    if (json.has("defaultCdnType")) {
                        defaultCdnType = json.getInt("defaultCdnType");
                    }
                    if (json.has("typeList")) {
                        String line = json.getString("typeList");
                        JSONArray typeListJa = new JSONArray(line);
                        // Walks the array backwards, so the list is in reverse order. With three
                        // entries the list holds the names for positions 3, 2 and 1, in that
                        // order.
                        for (int i = typeListJa.length() - 1; i >= 0; i--) {
                            CdnLine cdnLine = new CdnLine();
                            JSONObject jsonObject = (JSONObject) typeListJa.get(i);
                            if (jsonObject.has("cdnType")) {
                                cdnLine.id = jsonObject.getInt("cdnType");
                            }
                            if (defaultCdnType == cdnLine.id) {
                                cdnLine.recommended = true;
                            }
                            // The name uses the original array position plus one, not the position
                            // in the reversed list.
                            cdnLine.name = "线路" + (i + 1);
                            lines.add(cdnLine);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse error returns −1, but entries added before the error remain in lines.
            tag = -1;
        }
        return tag;
    }
}
