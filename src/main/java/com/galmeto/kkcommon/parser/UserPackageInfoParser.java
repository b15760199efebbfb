/*
 * Collects the user's packages from a response into TagInfo objects. parse appends to packages
 * only when TagCode is 0, and reads packageList as a string holding a JSON array. Repeated parses
 * without reset add up entries. reset drops the stored JSON and starts a new empty list.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.j.TagInfo;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPackageInfoParser extends BaseParser {

    private final String tag = "UserPackageInfoParser";
    private final String packageListKey = "packageList";
    private final String packageIdKey = "packageId";
    private final String statusKey = "status";
    private final String orderIdKey = "orderId";
    private final String isReciveKey = "isRecive";
    public ArrayList<TagInfo> packages = new ArrayList<TagInfo>();

    @Override
    public long parse(String jsonStr) {
        DebugLog.info(tag, "jsonStr->" + jsonStr);
        long result = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String rt = json.getString("TagCode");
                if (rt != null)
                    result = Long.parseLong(rt);
                if (result == 0) {
                    String packageListStr = getString3(packageListKey);
                    if (!TextUtils.isEmpty(packageListStr)) {
                        JSONArray packageListArray = new JSONArray(packageListStr);
                        int c = packageListArray.length();
                        for (int i = 0; i < c; ++i) {
                            // A JSON null element reads back as JSONObject.NULL, whose text is
                            // null. This test skips it before the cast below.
                            if (packageListArray.get(i) == null || packageListArray.get(i).toString().equals("null")) {
                                continue;
                            }
                            TagInfo tagInfo;
                            // Any other non-object element makes this cast throw, and the catch
                            // then returns -1. Entries added before it stay in packages.
                            JSONObject jsonObject = (JSONObject) packageListArray.get(i);
                            tagInfo = new TagInfo();
                            // TagInfo fields are reused: tagName holds orderId, tagId the
                            // packageId, sortOrder the status and count isRecive. Missing keys
                            // become an empty string or 0.
                            tagInfo.tagName = jsonObject.optString(orderIdKey);
                            tagInfo.tagId = jsonObject.optInt(packageIdKey);
                            tagInfo.sortOrder = jsonObject.optInt(statusKey);
                            tagInfo.count = jsonObject.optInt(isReciveKey);
                            packages.add(tagInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Any failure, including a non-numeric TagCode or a malformed array, turns the result
            // into -1.
            result = -1;
        }
        return result;
    }

    public void reset() {
        json = null;
        // The old list is cleared before it is replaced, so a reference a caller already took is
        // emptied too.
        if (packages != null)
            packages.clear();
        // After reset packages is an empty list, ready for a later parse.
        packages = new ArrayList<TagInfo>();
    }
}
