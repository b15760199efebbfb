/*
 * Parses a reply about special ids into PropItem objects: validProp for the validId object and
 * luckIdList for each entry of idList. Both are read only when TagCode is 0, using the same field
 * mapping, so a change to one block needs the same change in the other. parse returns the TagCode,
 * or -1 when it is absent, not numeric or any step throws. luckIdList is appended to and only
 * emptied by clearList.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.PropItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckIdParser extends BaseParser {

    /**
     * The class's simple name is the log tag; inside parse the local long tag shadows this field,
     * so logging uses this.tag.
     */
    private final String tag = LuckIdParser.class.getSimpleName();
    public ArrayList<PropItem> luckIdList = new ArrayList<>();
    public PropItem validProp;

    private final String backIconKey = "backIcon";
    private final String iconTypeKey = "iconType";

    @Override
    public long parse(String jsonStr) {
        long tag = -1;
        try {
            json = new JSONObject(jsonStr);
            DebugLog.debug(this.tag, "LuckIdParser -----> jsonStr = " + jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (null != tagStr) {
                    tag = Long.parseLong(tagStr);
                } else {
                    tag = -1;
                }
                if (0 == tag) {
                    // validId comes back as text and is parsed as its own JSON object; when it is
                    // empty validProp is not assigned and keeps its earlier value, null on a fresh
                    // parser.
                    String validIdListStr = getString3("validId");
                    if(!TextUtils.isEmpty(validIdListStr)) {
                        JSONObject v = new JSONObject(validIdListStr);
                        validProp = new PropItem(3);
                        validProp.luckId = readInt(v, "id");
                        validProp.luckIdType = readInt(v, "idType");
                        validProp.newIdType = readInt(v, "newIdType");
                        validProp.leftTime = readLong(v, "leftTime");
                        validProp.endTime = readLong(v, "endTime");
                        validProp.light = readInt(v, "isLight");
                        validProp.backIcon = readString(v, backIconKey);
                        validProp.iconType = readInt(v, iconTypeKey);
                        int isEnable = readInt(v, "isEnable");
                        DebugLog.verbose(this.tag, "isEnable = " + isEnable + "  p.getLuckId() = " + validProp.luckId);
                        // isEnable is mapped inversely: 1 gives useState 2, 2 gives useState 1,
                        // and any other value gives 0.
                        if(isEnable == 1) {
                            validProp.useState = 2;
                        } else if(isEnable == 2) {
                            validProp.useState = 1;
                        } else {
                            validProp.useState = 0;
                        }

                        // With no isRenew key reNew defaults to true; when the key is present it
                        // is true only for 1, e.g. isRenew 0 gives false.
                        validProp.reNew = (v.has("isRenew")) ? readInt(v, "isRenew") == 1 : true;
                        validProp.idState = readInt(v, "idState");
                        validProp.remainDays = readInt(v, "remainDays");
                        validProp.renewPrice = readLong(v, "reletPrice");
                        // The relet price and ticket keys fill the renew fields.
                        validProp.renewTicket = readInt(v, "reletTicket");
                    }

                    // idList is likewise read as text and parsed into a JSON array.
                    String idlistStr = getString3("idList");
                    if(!TextUtils.isEmpty(idlistStr)) {
                        JSONArray idList = new JSONArray(idlistStr);
                        int len = idList.length();
                        for(int i = 0; i < len; ++i) {
                            PropItem p = new PropItem(3);
                            // An entry that is not a JSON object throws here, and the outer catch
                            // returns -1 while entries added before it stay in luckIdList.
                            JSONObject j = (JSONObject) idList.get(i);
                            p.luckId = readInt(j, "id");
                            p.luckIdType = readInt(j, "idType");
                            p.newIdType = readInt(j, "newIdType");
                            p.leftTime = readLong(j, "leftTime");
                            p.endTime = readLong(j, "endTime");
                            p.light = readInt(j, "isLight");
                            p.backIcon = readString(j, backIconKey);
                            p.iconType = readInt(j, iconTypeKey);
                            // Same isEnable to useState mapping as for validProp above.
                            int isEnable = readInt(j, "isEnable");
                            DebugLog.verbose(this.tag, "isEnable = " + isEnable + "  p.getLuckId() = " + p.luckId);
                            if(isEnable == 1) {
                                p.useState = 2;
                            } else if(isEnable == 2) {
                                p.useState = 1;
                            } else {
                                p.useState = 0;
                            }

                            p.reNew = (j.has("isRenew")) ? readInt(j, "isRenew") == 1 : true;
                            p.idState = readInt(j, "idState");
                            p.remainDays = readInt(j, "remainDays");
                            p.renewPrice = readLong(j, "reletPrice");
                            p.renewTicket = readInt(j, "reletTicket");
                            luckIdList.add(p);
                        }
                    }
                    if (null != luckIdList)
                        DebugLog.verbose(this.tag, "get luckid size=>" + luckIdList.size());
                    else
                        DebugLog.verbose(this.tag, "something is wrong and luckid null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }

    /**
     * Empties the list and drops the JSON so a later parse starts without old entries; validProp
     * is left as it is.
     */
    public void clearList() {
        luckIdList.clear();
        json = null;
    }
}
