/*
 * Uploads a file in a chain of asynchronous steps, each started from the previous step's callback:
 * compute its MD5, request credentials through TaskRegistry, upload to the storage chosen by
 * eCloudType, and for the file server, unless the type is 4097, go on to prepareUpload for an
 * optional resource id and a confirmation request chosen by task type. The UploadTask carries all
 * state between steps, filled in as replies arrive, and its callback receives progress and the
 * result. Ending steps report to that callback and then call task.finish(). The class is a lazily
 * created singleton whose one OssUploader serves every file-server upload, while each
 * picture-server upload builds its own VideoUploader.
 */
package com.galmeto.upload;

import android.text.TextUtils;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.IndexTypeNameRequest;
import com.galmeto.kkcommon.net.manager.callback.NameTypeRequest;
import com.galmeto.kkcommon.net.manager.callback.PhotoRequest;
import com.galmeto.kkcommon.net.manager.callback.TypeNameRequest;
import com.galmeto.kkcommon.net.manager.callback.VideoUploadRequest;
import com.galmeto.kkcommon.parser.PictureUploadParser;
import com.galmeto.kkcommon.parser.RawJsonParser;
import com.galmeto.kkcommon.parser.ResIdParser;
import com.galmeto.kkcommon.parser.UploadTokenParser;
import com.galmeto.kkcommon.oss.OssUploader;
import com.galmeto.kkcommon.upload.VideoUploader;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager2 {

    public static final String TAG = UploadManager2.class.getSimpleName();
    private static volatile UploadManager2 instance;
    /**
     * Created once with the singleton and reused by every file-server upload, with its listener
     * replaced at the start of each one.
     */
    private OssUploader fileUploader = new OssUploader();

    private UploadManager2() {

    }

    /**
     * The null check happens outside the lock and again inside it, so only one instance is ever
     * built and published.
     */
    public static UploadManager2 getInstance() {
        if (instance == null) {
            synchronized (UploadManager2.class) {
                if (instance == null) {
                    instance = new UploadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * The MD5 is computed on a background thread, so every later step runs off the caller's
     * thread. If the checksum comes back empty, finish() runs whether or not a callback is set.
     */
    public void upload(UploadTask task) {
        Md5Utils.computeMd5(task.filePath, new Md5Utils.Md5Callback() {
            @Override
            public void onComputed(String md5) {
                // The checksum is stored on the task before the token request because later steps
                // send task.md5 to the server and copy it into the result JSON.
                if (!TextUtils.isEmpty(md5)) {
                    DebugLog.debug(TAG, "upload success md5 = " + md5);
                    task.md5 = md5;
                    requestUpload(task);
                    return;
                }

                // The failure carries neither an error nor extra data, so it looks the same to the
                // callback as the other null-argument failures.
                if (task.callback != null) {
                    task.callback.onFailure(null, null);
                }
                task.finish();
            }
        });
    }

    /**
     * 请求上传（获取上传token）
     */
    private void requestUpload(UploadTask task) {
        // Asks the server for upload credentials for this type and path, and the parsed reply
        // arrives in the ResultCallback rather than as a return value.
        TaskRegistry.getInstance().submit(new VideoUploadRequest(task.type, task.filePath, new ResultCallback<UploadTokenParser>() {
            @Override
            public void onResult(UploadTokenParser bean) {
                // Every credential field is copied onto the task before dispatch because the
                // upload, confirmation and notifySuccess steps read them from the task, not from
                // this reply.
                if (bean.isSuccess()) {
                    task.fileUrl = bean.getFileUrl();
                    task.upToken = bean.getUpToken();
                    task.policy = bean.getPolicy();
                    task.domain = bean.getDomain();
                    task.signature = bean.getSignature();
                    task.thumbUrl = bean.getThumbUrl();
                    task.bucket = bean.getBucket();
                    task.resUploadType = bean.getResUploadType();
                    task.eCloudType = bean.getECloudType();
                    task.accessKeyId = bean.getAccessKeyId();
                    task.accessKeySecret = bean.getAccessKeySecret();
                    dispatchUpload(task);
                } else {
                    // The server's JSON reply goes to onFailure as extra data so the caller can
                    // see its content.
                    if (task.callback != null) {
                        task.callback.onFailure(null, bean.getResponse());
                    }
                    task.finish();
                }
            }
        }));
    }

    private void dispatchUpload(UploadTask task) {
        // Only eCloudType 1 (picture server) and 3 (file server) are handled. Any other value
        // fails the task through the callback and finish().
        switch (task.eCloudType) {
            case 1:
                uploadToPictureServer(task);
                break;
            case 3:
                uploadToFileServer(task);
                break;
            default:
                if (task.callback != null) {
                    task.callback.onFailure(null, null);
                }
                task.finish();
        }
    }

    private void uploadToFileServer(UploadTask task) {
        // URL, token and path must all be non-empty, otherwise the task fails before any network
        // call.
        if (TextUtils.isEmpty(task.fileUrl) || TextUtils.isEmpty(task.upToken) || TextUtils.isEmpty(task.filePath)) {
            if (task.callback != null) {
                task.callback.onFailure(null, null);
            }
            task.finish();
            return;
        }

        OssUploader.UploadListener uploadListener = new OssUploader.UploadListener() {
            @Override
            public void onUploadSuccess(JSONObject response) {
                // Type 4097 skips the confirmation requests and reports the storage response
                // itself with md5 added, while any other type goes through prepareUpload.
                if (task.type != 4097) {
                    prepareUpload(task);
                } else {
                    if (task.callback != null) {
                        try {
                            response.put("md5", task.md5);
                        } catch (JSONException e) {
                            if (task.callback != null) {
                                task.callback.onFailure(null, null);
                            }
                        }
                        task.callback.onSuccess(response);
                    }
                    task.finish();
                }
            }

            @Override
            public void onUploadFailure(JSONObject response) {
                if (task.callback != null) {
                    task.callback.onFailure(null, response);
                }
                task.finish();
            }

            @Override
            public void onUploadProgress(int currentSize, int totalSize) {
                DebugLog.info("UploadFile", "position=" + currentSize + " length=" + totalSize);
                // Each progress event builds a fresh extra object holding the domain joined to the
                // stored file and thumbnail paths, plus the local path as fileName.
                JSONObject extra = new JSONObject();
                try {
                    extra.put("thumbUrl", task.domain + task.thumbUrl);
                    extra.put("url", task.domain + task.fileUrl);
                    extra.put("fileName", task.filePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (task.callback != null) {
                    task.callback.onProgress(currentSize, totalSize, extra);
                }
            }
        };

        // The shared uploader gets this listener each time, and each request keeps the listener it
        // was started with, so overlapping uploads each report through their own listener.
        fileUploader.setUploadListener(uploadListener).upload(task.filePath, task.upToken, task.fileUrl, task.accessKeyId, task.accessKeySecret);
    }

    private void uploadToPictureServer(UploadTask task) {
        // Same precondition as the file-server path.
        if (TextUtils.isEmpty(task.fileUrl) || TextUtils.isEmpty(task.upToken) || TextUtils.isEmpty(task.filePath)) {
            if (task.callback != null) {
                task.callback.onFailure(null, null);
            }
            task.finish();
            return;
        }

        VideoUploader.UploadCallback uploadCallback = new VideoUploader.UploadCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // eCloudType and md5 are added to the storage response, and unlike the file-server
                // path no resource-id or confirmation request follows.
                try {
                    response.put("eCloudType", task.eCloudType);
                    response.put("md5", task.md5);
                } catch (JSONException e) {
                    if (task.callback != null) {
                        task.callback.onFailure(null, null);
                    }
                }

                if (task.callback != null) {
                    task.callback.onSuccess(response);
                }
                task.finish();
            }

            @Override
            public void onFailure(JSONObject response) {
                if (task.callback != null) {
                    task.callback.onFailure(null, response);
                }
                task.finish();
            }

            @Override
            public void onProgress(int uploaded, int total) {
                // This path sends no extra object, so the callback gets a null extra on every
                // progress event.
                if (task.callback != null) {
                    task.callback.onProgress(uploaded, total, null);
                }
            }
        };

        // Each upload gets its own uploader: an uploader reads its callback only when the upload
        // ends, so overlapping uploads on one would report through the callback set last.
        new VideoUploader().setCallback(uploadCallback).upload(task.filePath, task.upToken, task.fileUrl);
    }

    /**
     * Throws a RuntimeException instead of reporting through the callback when the task, its
     * callback, eCloudType or fileUrl is missing, so in that case finish() is not reached.
     */
    public void prepareUpload(UploadTask option) {
        if (option == null || option.callback == null || option.eCloudType == 0 || TextUtils.isEmpty(option.fileUrl)) {
            throw new RuntimeException("upload option param error");
        }

        // resUploadType 1 first registers the file to obtain a resource id, and any other value
        // routes at once, leaving resId as it already was.
        if (option.resUploadType == 1) {
            TaskRegistry.getInstance().submit(new PhotoRequest(option.eCloudType, option.type, option.fileUrl, option.md5, new ResultCallback<ResIdParser>() {
                @Override
                public void onResult(ResIdParser bean) throws Exception {
                    if (bean.isSuccess()) {
                        int resId = bean.getResId();
                        // A success reply whose resId is zero or less is treated as a failure, so
                        // only a positive id is ever stored on the task.
                        if (resId > 0) {
                            option.resId = resId;
                            routeByType(option);
                        } else {
                            if (option.callback != null) {
                                option.callback.onFailure(null, bean.getJsonObject());
                            }
                            option.finish();
                        }
                    } else {
                        if (option.callback != null) {
                            option.callback.onFailure(null, bean.getJsonObject());
                        }
                        option.finish();
                    }
                }
            }));
        } else {
            routeByType(option);
        }
    }

    /**
     * Chooses the confirmation request by task type: 0 and 2 send resId, type and fileUrl, 1 sends
     * resId and fileUrl, and 3 to 10 send type and fileUrl. Any other type, for example 11, skips
     * confirmation and goes straight to notifySuccess with an empty object.
     */
    private void routeByType(UploadTask option) {
        switch (option.type) {
            case 0:
            case 2:
                confirmUpload(option);
                break;
            case 1:
                confirmFileUpload(option);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                confirmPictureUpload(option);
                break;
            default:
                notifySuccess(option, new JSONObject());
                break;
        }
    }

    /**
     * 确认上传
     */
    private void confirmPictureUpload(UploadTask option) {
        // The reply's JSON is the base that notifySuccess fills in on success, or the extra data
        // handed to onFailure.
        TaskRegistry.getInstance().submit(new TypeNameRequest(option.type, option.fileUrl, new ResultCallback<PictureUploadParser>() {
            @Override
            public void onResult(PictureUploadParser bean) throws Exception {
                JSONObject content = bean.getResponse();
                if (bean.isSuccess()) {
                    notifySuccess(option, content);
                } else {
                    if (option.callback != null) {
                        option.callback.onFailure(null, content);
                    }
                    option.finish();
                }
            }
        }));
    }

    /**
     * 确认上传
     */
    private void confirmUpload(UploadTask option) {
        // Sends option.resId as prepareUpload left it, together with the type and stored file
        // path.
        TaskRegistry.getInstance().submit(new IndexTypeNameRequest(option.resId, option.type, option.fileUrl, new ResultCallback<RawJsonParser>() {
            @Override
            public void onResult(RawJsonParser bean) throws Exception {
                // On failure this path calls onFailure and then finish(), like the other steps.
                if (bean.isSuccess()) {
                    notifySuccess(option, bean.toJsonObject());
                } else {
                    if (option.callback != null) {
                        option.callback.onFailure(null, bean.toJsonObject());
                    }
                    option.finish();
                }
            }
        }));
    }

    /**
     * 通知文件上传
     */
    private void confirmFileUpload(UploadTask option) {
        // Unlike confirmUpload, the type is not sent, only resId and fileUrl.
        TaskRegistry.getInstance().submit(new NameTypeRequest(option.resId, option.fileUrl, new ResultCallback<RawJsonParser>() {
            @Override
            public void onResult(RawJsonParser bean) throws Exception {
                // As in confirmUpload, the failure branch here calls finish().
                if (bean.isSuccess()) {
                    notifySuccess(option, bean.toJsonObject());
                } else {
                    if (option.callback != null) {
                        option.callback.onFailure(null, bean.toJsonObject());
                    }
                    option.finish();
                }
            }
        }));
    }


    /**
     * Writes the task's fields into the server's content. With domain D and fileUrl F, url becomes
     * DF while shortUrl keeps F alone, and a null domain is joined as the text null. With
     * org.json, putting a null value removes the key, so a null md5 leaves no md5 entry. The same
     * object is then passed to onSuccess and the task is finished.
     */
    private void notifySuccess(UploadTask option, JSONObject content) {
        DebugLog.info(TAG, "updateCommon ConfirmUpload onSuccess ");
        DebugLog.info("UploadFile", "updateCommon ConfirmUpload onSuccess ");
        try {
            content.put("pictureId", option.resId);
            content.put("url", option.domain + option.fileUrl);
            content.put("thumbUrl", option.domain + option.thumbUrl);
            content.put("shortUrl", option.fileUrl);
            content.put("domain", option.domain);
            content.put("md5", option.md5);
        } catch (JSONException e) {
            if (option.callback != null) {
                option.callback.onFailure(null, null);
            }
            e.printStackTrace();
        }

        if (option.callback != null) {
            option.callback.onSuccess(content);
        }
        option.finish();
    }
}
