/*
 * Reads the deviceList array of a response into ShareInfo entries, reusing that type's fields: the
 * device UId goes in name, the device name in url and the model in iconUrl. The result code is
 * kept in a public field as well as returned. A nonzero TagCode returns before the list is read,
 * while a missing TagCode leaves -1 but still reads the list. Entries are appended to a list that
 * parse never clears.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.ShareInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device list parser
 */
public class DeviceListParser extends BaseParser {

    private static String TAG = DeviceListParser.class.getSimpleName();
    public long resultCode;

    public ArrayList<ShareInfo> deviceList = new ArrayList<>();

    public String deviceListKey = "deviceList";
    public String deviceUIdKey = "deviceUId";
    public String deviceNameKey = "deviceName";
    public String deviceModelKey = "deviceModel";

    @Override
    public long parse(String JsonStr) {
        // Reset on each call so a code from an earlier parse does not survive. It stays -1 if
        // parsing throws before TagCode is read.
        resultCode = -1;
        try {
            json = new JSONObject(JsonStr);
            if (json.has("TagCode")) {
                String sResultCode = json.getString("TagCode");
                if (sResultCode != null) {
                    resultCode = Long.parseLong(sResultCode);
                }

                if (resultCode != 0L) {
                    return resultCode;
                }
            }

            String deviceListStr = getString3(deviceListKey);
            if (!TextUtils.isEmpty(deviceListStr)) {
                JSONArray jsonArray = new JSONArray(deviceListStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    ShareInfo shareInfo = new ShareInfo();
                    if (jsonObject.has(deviceUIdKey)) {
                        shareInfo.name = jsonObject.getString(deviceUIdKey);
                    }
                    if (jsonObject.has(deviceNameKey)) {
                        shareInfo.url = jsonObject.getString(deviceNameKey);
                    }
                    if (jsonObject.has(this.deviceModelKey)) {
                        shareInfo.iconUrl = jsonObject.getString(this.deviceModelKey);
                    }

                    deviceList.add(shareInfo);
                    // Logs the whole list after every append, so n devices produce n log lines of
                    // growing size.
                    DebugLog.debug(TAG, "" + deviceList);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultCode;
    }

}
