/*
 * Parses a server reply into a GroupInfo whose value field itself holds a JSON array, which is
 * expanded into GroupMember entries. parse checks TagCode first. Only when the code is zero does
 * it fill the header fields and call parseResourceList, which needs result to have been set by
 * parse.
 */
package com.galmeto.kkcommon.net;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.GroupInfo;
import com.galmeto.kkcommon.struct.GroupMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceParser extends BaseParser {
    /**
     * This is assigned only when the reply's TagCode is 0; otherwise it keeps its earlier value.
     */
    public GroupInfo result;

    private String keyName = "key";

    private String valueName = "value";

    private String describeName = "describe";

    private String versionName = "version";

    private String newUserCountName = "newUserCount";

    private String resourceName = "resource";

    @Override
    public long parse(String json_string) {
        // The return stays -1 when TagCode is absent or the text is not valid JSON, so -1 covers
        // both a missing code and input that cannot be parsed.
        long TagCode = -1;
        try {
            json = new JSONObject(json_string);
            if (json.has("TagCode")) {
                String code = json.getString("TagCode");
                if (code != null) {
                    TagCode = Long.parseLong(code);
                }
                if (TagCode == 0) {
                    result = new GroupInfo();

                    result.key = getString3(keyName);

                    result.value = getString3(valueName);

                    result.describe = getString3(describeName);

                    result.version = this.getLong2(versionName);

                    parseResourceList();

                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            TagCode = -1;
        }
        return TagCode;
    }

    // The value field holds a JSON array of resource entries
    public void parseResourceList() {
        if (null != result && !TextUtils.isEmpty(result.value)) {
            // The list is created before parsing, so an empty array gives an empty list, while an
            // empty value leaves resourceList untouched.
            result.resourceList = new ArrayList<>();
            try {
                JSONArray jresourcelist = new JSONArray(result.value);
                if (null != jresourcelist) {
                    for (int i = 0; i < jresourcelist.length(); i++) {
                        JSONObject resary = jresourcelist.getJSONObject(i);
                        if (null != resary) {
                            GroupMember item = new GroupMember();
                            // The opt reads fall back to 0 or an empty string, so an entry that
                            // lacks a key still produces a member.
                            item.newUserCount = resary.optInt(newUserCountName);

                            item.resource = resary.optString(resourceName);
                            item.version = resary.optLong(versionName);

                            result.resourceList.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                // A bad element ends the loop, and members added before it stay in the list.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


}
