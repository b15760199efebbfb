/*
 * Connects an upload to the app's message bus and a progress view. startUpload wraps a
 * DownloadRequest in an UploadTask that has this object as its callback and hands it to the upload
 * manager. Progress updates the request's percent view. Success and failure each dispatch an
 * AppMessage with code 206 and the request id while the request is still held, and then clear it.
 */
package com.galmeto.upload;

import android.app.ProgressDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.download.DownloadRequest;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

/**
 * 上传管理类
 */
public class UploadTask2 implements UploadCallback {
    /**
     * Held until a final callback and set to null afterwards, so later progress events return
     * early.
     */
    private DownloadRequest task = null;
    private Object progressTarget;

    private UploadTask2() {

    }

    public static UploadTask2 create() {
        return new UploadTask2();
    }

    public void startUpload(DownloadRequest downloadTask) {
        this.task = downloadTask;
        if (task == null || task.getContext() == null) {
            throw new RuntimeException("upload task has no context");
        }
        UploadTask option = new UploadTask(task.getContext(), downloadTask.getId(), downloadTask.getUrl(), this);
        UploadManager2.getInstance().upload(option);
    }

    @Override
    public void onProgress(int uploaded, int total, JSONObject extra) {
        // Float division gives the fraction: 512 of 2048 is 0.25, which gives 25 percent. A total
        // of zero does not throw, because 0/0 is NaN and casts to 0.
        float m = ((float) uploaded) / total;
        int mPercent = (int) (m * 100);
        DebugLog.debug("position", "------------>>mPercent" + mPercent);

        if (task == null || task.getContext() == null || task.getPercentView() == null)
            return;

        progressTarget = task.getPercentView();
        if (progressTarget == null) {
            task = null;
            return;
        }

        if (progressTarget instanceof TextView) {
            if (task == null || task.getContext() == null)
                return;
            ((TextView) progressTarget).setText(task.getContext().getString(R.string.kk_uploading)
                    + mPercent + "%");
        } else if (progressTarget instanceof ProgressBar) {
            ((ProgressBar) progressTarget).setProgress(mPercent);
        } else if (progressTarget instanceof ProgressDialog) {
            // Only values strictly between 0 and 100 move the dialog, so 0 and 100 percent leave
            // it where it was.
            if (mPercent > 0 && mPercent < 100)
                ((ProgressDialog) progressTarget).setProgress(mPercent);
        } else {
            DebugLog.verbose("", "==>illegal View");
        }
    }

    @Override
    public void onSuccess(JSONObject content) {
        try {
            DebugLog.debug("onSuccess", "------------>>onSuccess" + content);
            // A missing TagCode gives -1 and, like any nonzero code, takes the failure branch.
            // Only 0 builds a Photo, with url and thumbUrl defaulting to empty and pictureId to 0
            // when absent.
            int rc = (content != null && content.has("TagCode")) ? content.getInt("TagCode") : -1;
            if (rc == 0) {
                String url = content.has("url") ? content.getString("url")
                        : "";
                String thumbUrl = content.has("thumbUrl") ? content.getString("thumbUrl")
                        : "";
                int pictureId = content.has("pictureId") ? content.getInt("pictureId")
                        : 0;
                Photo photo = new Photo();
                photo.photoId = pictureId;
                photo.photoUrl = url;
                photo.thumbUrl = thumbUrl;

                // Success is dispatched with 0 and the Photo, and the failure branch below uses
                // 103 with the failure text.
                MessageCenter.getInstance().dispatch(new AppMessage(206, 0L, this.task.getId(), null, null, photo));
            } else {
                MessageCenter.getInstance().dispatch(new AppMessage(206, 103L, this.task.getId(), null, null, this.task.getContext().getString(R.string.kk_upload_failed)));
            }
        } catch (Exception e) {
            // A read error is passed on with no content, which yields code 103, and finally then
            // clears the request again.
            onFailure(e, null);
        } finally {
            task = null;
        }
    }

    @Override
    public void onFailure(Throwable error, JSONObject content) {
        DebugLog.debug("onFailure", "------------>>onFailure" + error);
        if (task == null || task.getContext() == null) {
            task = null;
            return;
        }

        long rc;

        try {
            // getString also reads a numeric TagCode as text, and a null content, a missing key or
            // an unparsable value all fall back to 103.
            String rcStr = content.getString("TagCode");
            rc = (rcStr != null) ? Integer.parseInt(rcStr) : 103;
        } catch (Exception e) {
            rc = 103;
            e.printStackTrace();
        }
        MessageCenter.getInstance().dispatch(new AppMessage(206, rc, this.task.getId(), null, null, this.task.getContext().getString(
                R.string.kk_upload_failed)));
        task = null;
    }
}
