/*
 * Parses a resource list whose value field holds a JSON array encoded as a string. On TagCode 0
 * that string is parsed again, and each element becomes a DownloadTask with the resource URL, and
 * with the version stored as folderName. Callers read the result through getResourceList after
 * parse.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;
import android.util.Log;

import com.galmeto.kkcommon.struct.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxApngInfoParser extends BaseParser {
    private List<DownloadTask> resourceList;

    /**
     * Returns null until a parse has seen TagCode 0 together with a non-empty value.
     */
    public List<DownloadTask> getResourceList() {
        return resourceList;
    }

    @Override
    public long parse(String jasonStr) {
        long tag = -1;
        Log.i("BoxApngInfoParser", "jsonStr =  " + jasonStr);
        try {
            json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
                if (tag == 0) {
                    String value = json.optString("value");
                    if (value != null && !TextUtils.isEmpty(value)) {
                        // The array is a second JSON document inside a string, so it needs its own
                        // parse; malformed text lands in the catch, and the method then returns
                        // -1.
                        JSONArray jsonArray = new JSONArray(value);
                        resourceList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            DownloadTask downloadTask = new DownloadTask();
                            downloadTask.url = jsonObject.optString("resource");
                            downloadTask.folderName = jsonObject.optString("version");
                            resourceList.add(downloadTask);
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Resetting tag means a JSON failure that comes after a 0 TagCode is not reported as
            // success.
            tag = -1;
        }
        return tag;
    }
}
