/*
 * Parses the upload configuration response. parse keeps a separate copy of the whole response for
 * getResponse. When TagCode is 0 it switches the inherited json to the nested config object, so
 * the getString3 and getInt2 reads take their fields from there. The getters return what the last
 * parse stored.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class UploadTokenParser extends BaseParser {

    private String upToken;
    private String fileUrl;
    private String signature;
    private String policy;
    private String bucket;
    private String thumbUrl;
    private String domain;
    private String accessKeyId;
    private String accessKeySecret;
    private int eCloudType;
    private int resUploadType;


    /**
     * Comes from a second parse of the same text, so it still holds the top-level object after
     * json is replaced by config.
     */
    private JSONObject response;


    public String getSignature() {
        return signature;
    }

    public String getPolicy() {
        return policy;
    }

    public String getBucket() {
        return bucket;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getDomain() {
        return domain;
    }

    public int getECloudType() {
        return eCloudType;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public int getResUploadType() {
        return resUploadType;
    }

    @Override
    public long parse(String jsonStr) {
        DebugLog.info("UploadTokenParser", "UploadTokenParser parse");
        long result = -1;
        try {
            json = new JSONObject(jsonStr);
            response = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String rt = json.getString("TagCode");
                if (rt != null)
                    result = Integer.parseInt(rt);
                if (result == 0) {
                    // From here on the inherited json field holds config, not the top-level
                    // response. A missing config throws with result already 0, and every field
                    // keeps its old value.
                    json = json.getJSONObject("config");
                    upToken = getString3("upToken");
                    fileUrl = getString3("fileUrl");
                    signature = getString3("signature");
                    policy = getString3("policy");
                    bucket = getString3("bucket");
                    thumbUrl = getString3("thumbUrl");
                    domain = getString3("domain");
                    eCloudType = getInt2("eCloudType");
                    // resUploadType is read from the resUpload key, and the key ID from
                    // accessKeyID with that capitalization.
                    resUploadType = getInt2("resUpload");
                    accessKeyId = getString3("accessKeyID");
                    accessKeySecret = getString3("accessKeySecret");

                }
            }
        } catch (Exception e) {
            // Failures are printed only and result is not reset. An error after TagCode 0
            // therefore still returns 0 with the fields partly filled.
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    public String getUpToken() {
        return upToken;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public JSONObject getResponse() {
        return response;
    }
}
