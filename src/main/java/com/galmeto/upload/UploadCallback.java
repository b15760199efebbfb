/*
 * Receives an upload's progress counts, its final success response, or its failure with extra
 * data.
 */
package com.galmeto.upload;

import org.json.JSONObject;

public interface UploadCallback {

    void onProgress(int uploaded, int total, JSONObject extra);

    void onSuccess(JSONObject response);

    void onFailure(Throwable error, JSONObject extra);
}
