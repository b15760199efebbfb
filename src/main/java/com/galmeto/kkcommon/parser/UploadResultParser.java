/*
 * Parses a file upload response into a Photo. The constructor's thumbType picks which thumbnail
 * key parse looks for. parse reads the status from rc rather than TagCode, and when it is 0
 * decodes the body string into photoId, photoUrl and thumbUrl. getUploadResult returns that Photo
 * until reset clears it.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadResultParser extends BaseParser {

    private final String tag = "UploadParser";
    private Photo uploadResult;
    /**
     * Any value other than 2, including 0, selects the portrait thumbnail key, and 2 selects the
     * photo key.
     */
    private int thumbType;

    public UploadResultParser(int thumbType) {
        this.thumbType = thumbType;
    }

    @Override
    public long parse(String jsonStr) {
        DebugLog.info(tag, "jsonStr->" + jsonStr);
        long result = -1;
        try {
            json = new JSONObject(jsonStr);
            result = getLong2("rc");
            if (result == 0) {
                String bodyStr = getString3("body");
                // A null body is only logged. The result stays 0 and uploadResult keeps its
                // earlier value.
                if (bodyStr != null) {
                    JSONObject bodyJsonObj = new JSONObject(bodyStr);
                    // The Photo is created before any key is checked, so a body missing every key
                    // still yields a Photo with default fields.
                    uploadResult = new Photo();
                    if (bodyJsonObj.has("fileId")) {
                        uploadResult.photoId = bodyJsonObj.getInt("fileId");
                    } else {
                        DebugLog.error(tag, "no key fileId");
                    }
                    if (bodyJsonObj.has("fileUrl")) {
                        uploadResult.photoUrl = bodyJsonObj.getString("fileUrl");
                    } else {
                        DebugLog.error(tag, "no key fileUrl");
                    }
                    if (bodyJsonObj.has("thumbUrl")) {
                        String thumpUrl = bodyJsonObj.getString("thumbUrl");

                        if (thumpUrl != null) {
                            // 按上传类型选取缩略图的键
                            String value = null;
                            switch (thumbType) {
                                case 0:
                                    value = "kktvPortraitMobile";
                                    break;
                                case 2:
                                    value = "kktvPhotoMobile";
                                    break;
                                default:
                                    value = "kktvPortraitMobile";
                                    break;
                            }

                            // thumbUrl holds a JSON array of objects. Each element with the chosen
                            // key overwrites thumbUrl, so the last match wins. For example, two
                            // elements that both carry kktvPhotoMobile leave the second one's URL.
                            JSONArray bodyJsonArray = new JSONArray(thumpUrl);
                            int len = bodyJsonArray.length();
                            for (int i = 0; i < len; ++i) {
                                JSONObject j = (JSONObject) bodyJsonArray.get(i);
                                if (j.has(value))
                                    uploadResult.thumbUrl = j.getString(value);
                            }
                        } else {
                            DebugLog.error(tag, "has key thumbUrl but value == null");
                        }

                    } else {
                        DebugLog.error(tag, "no key thumbUrl");
                    }
                    // optString gives an empty string for a missing key, so photoUrl is not left
                    // null.
                    if (uploadResult.photoUrl == null) {
                        uploadResult.photoUrl = bodyJsonObj.optString("fileUrl");
                    }
                } else {
                    DebugLog.error(tag, "rc == 0 but no body??");
                }
            }
        } catch (Exception e) {
            // Exceptions are printed only and result keeps the rc already read. A body that fails
            // to parse can therefore still return 0 with a partly filled Photo.
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    public Photo getUploadResult() {
        return uploadResult;
    }

    public void reset() {
        json = null;
        uploadResult = null;
    }

}
