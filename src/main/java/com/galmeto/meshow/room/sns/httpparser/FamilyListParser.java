/*
 * Parses a family list response into FamilySummary entries appended to families, plus a
 * familyTotal count. On TagCode 0 it reads familyList, a string holding a JSON array, and copies
 * each optional field it finds; a nonzero TagCode returns at once. families only empties through
 * reset, so successive parses accumulate entries.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.FamilySummary;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyListParser extends BaseParser {

    private final String tag = FamilyListParser.class.getSimpleName();

    public List<FamilySummary> families;
    /**
     * Kept from the last response that carried familyTotal; reset does not clear it.
     */
    public int familyTotal;

    public FamilyListParser() {
        families = new ArrayList<>();

    }

    @Override
    public long parse(String jsonStr) {

        long lTagCode = -1;

        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String retTag = json.getString("TagCode");
                lTagCode = (retTag != null) ? Long.parseLong(retTag) : -1;
                if (lTagCode == 0) {

                    // Prepended only to the poster path below.
                    String pathPrefix = json.has("pathPrefix") ? json.getString("pathPrefix") : "";

                    String familyInfos = getStringValue("familyList");

                    if (TextUtils.isEmpty(familyInfos)) {
                        DebugLog.error(tag, "familyInfos null");
                    } else {
                        // A failure inside the list stops the loop but keeps the families added so
                        // far, and familyTotal is still read afterwards.
                        try {
                            JSONArray familyArray = new JSONArray(familyInfos);
                            JSONObject familyObj;
                            int len = familyArray.length();
                            for (int i = 0; i < len; i++) {

                                // The cast throws for a non-object element, which ends the loop
                                // through the catch below.
                                familyObj = (JSONObject) familyArray.get(i);
                                FamilySummary family = new FamilySummary();
                                if (familyObj.has("familyId")) {
                                    family.familyId = familyObj.getInt("familyId");
                                }
                                if (familyObj.has("familyName")) {
                                    family.familyName = familyObj.getString("familyName");
                                }

                                if (familyObj.has("actorCount")) {
                                    family.actorNum = familyObj.getInt("actorCount");
                                }

                                if (familyObj.has("memberCount")) {
                                    family.memberNum = familyObj.getInt("memberCount");
                                }

                                if (familyObj.has("familyPoster")) {
                                    // familyPoster is a string holding JSON; an empty value or a
                                    // parse failure leaves posterUrl unset but the family is still
                                    // added.
                                    if (!TextUtils.isEmpty(familyObj.getString("familyPoster"))) {
                                        try {
                                            JSONObject poster2Obj = new JSONObject(familyObj.getString("familyPoster"));
                                            if (poster2Obj.has("path_222")) {
                                                family.posterUrl = pathPrefix + poster2Obj.getString("path_222");
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                if (familyObj.has("familyLeader")) {
                                    // familyLeader is read here as a plain string name.
                                    family.leaderName = familyObj.getString("familyLeader");
                                }
                                if (familyObj.has("showCorner")) {
                                    // getBoolean also accepts the strings "true" and "false".
                                    family.hasCorner = familyObj.getBoolean("showCorner");
                                }
                                if (familyObj.has("cornerName")) {
                                    family.cornerText = familyObj.getString("cornerName");
                                }
                                if (familyObj.has("cornerBackground")) {
                                    family.cornerColor = familyObj.getString("cornerBackground");
                                }
                                families.add(family);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A nonzero TagCode returns before familyTotal is read, so familyTotal keeps
                    // its previous value.
                    return lTagCode;
                }
            }

            // Also reached when TagCode is absent: familyTotal is still read while parse returns
            // -1.
            if (json.has("familyTotal")) {
                familyTotal = json.getInt("familyTotal");
            }

        } catch (Exception e) {
            e.printStackTrace();
            lTagCode = -1;
        }

        return lTagCode;
    }

    /**
     * Empties families and drops the parsed JSON before the parser is reused; familyTotal is left
     * as it was.
     */
    public void reset() {
        families.clear();
        json = null;
    }
}
