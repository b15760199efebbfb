/*
 * Parses an update check response. When TagCode is 0 it stores the latest version's code, name,
 * description and download URL, plus a check result, and the getters return them. It reads TagCode
 * through getString3 without first checking that the key exists.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class VersionCheckParser extends BaseParser {

    private int latestVersionCode;

    private String latestVersionName;

    private String latestVersionDesc;

    private String latestVersionUrl;

    private int checkResult;

    @Override
    public long parse(String jsonStr) {
        long result = -1;
        try {
            json = new JSONObject(jsonStr);
            String rt = getString3("TagCode");
            // When rt comes back null, result stays -1 and no version field is read.
            if (rt != null)
                result = Long.parseLong(rt);
            if (result == 0) {
                latestVersionCode = getInt2("latestVersionCode");
                latestVersionName = getString3("latestVersionName");
                latestVersionDesc = getString3("latestVersionDesc");
                // The URL is taken from the latestVersionURL key, with URL in capitals.
                latestVersionUrl = getString3("latestVersionURL");
                checkResult = getInt2("checkResult");
            }
        } catch (Exception e) {
            // Errors are printed only, so a failure after TagCode 0 returns 0 with some fields
            // unset.
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public String getLatestVersionDesc() {
        return latestVersionDesc;
    }

    public String getLatestVersionUrl() {
        return latestVersionUrl;
    }

    public int getCheckResult() {
        return checkResult;
    }
}
