/*
 * Receives upload events; the news types call onFileFailed with publishedTime after a failed
 * batch.
 */
package com.galmeto.meshow.room.mode;

public interface UploadCallback {

    void onFileStateChanged(int resultCode, long duration);
    void onFileStarted(long publishTime);
    void onFileFailed(long publishTime);

}
