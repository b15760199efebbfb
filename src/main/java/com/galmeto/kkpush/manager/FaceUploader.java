package com.galmeto.kkpush.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.QueueThread;
import com.galmeto.upload.UploadCallback;
import com.galmeto.upload.UploadManager2;
import com.galmeto.upload.UploadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FaceUploader {

    private static final String TAG = FaceUploader.class.getSimpleName();
    private static FaceUploader instance;
    private String facePath;
    private UploadCallback uploadListener;
    private UploadThread uploadThread;
    private WeakReference<BitmapProvider> callbackRef;
    private ScheduledExecutorService scheduler;

    public interface BitmapProvider {
        Bitmap getBitmap();
    }

    private FaceUploader() {
    }

    public static FaceUploader getInstance() {
        if (instance == null) {
            synchronized (FaceUploader.class) {
                if (instance == null) {
                    instance = new FaceUploader();
                }
            }
        }
        return instance;
    }

    public void startPeriodicCapture(final int timeInterval, BitmapProvider callback) {
        DebugLog.info(TAG, "startGetOriginalFace timeInterval = " + timeInterval + " , callback = " + callback);
        // A non-positive interval or a null provider is ignored.
        if (timeInterval <= 0 || callback == null) {
            return;
        }
        try {
            // A new schedule is made only when none is running. A second call while capture is
            // active keeps the old callback and interval.
            if (scheduler == null || scheduler.isShutdown()) {
                // This branch is only entered when the scheduler is null, because
                // stopPeriodicCapture always sets it to null after shutting it down.
                if (scheduler == null) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                }
                // Held weakly, so capture stops on its own once the provider is collected.
                callbackRef = new WeakReference<BitmapProvider>(callback);
                // 首次延迟30秒，之后每隔 timeInterval 秒截取一次
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // Each capture tick cancels any upload in progress.
                        if (uploadThread != null) {
                            stopUpload();
                        }
                        if (callbackRef != null && callbackRef.get() != null) {
                            Bitmap bitmap = callbackRef.get().getBitmap();
                            if (bitmap != null) {
                                boolean saveRes = CommonUtil.saveBitmap(bitmap, (AppConfig.originalFaceDir + System.currentTimeMillis() + ".jpg"), Bitmap.CompressFormat.JPEG, 80);
                                // The bitmap is recycled after saving, so the provider must hand
                                // out a bitmap that nothing else uses.
                                bitmap.recycle();
                                DebugLog.info(TAG, "startGetOriginalFace saveRes = " + saveRes);
                            }
                        }
                    }
                }, 30, timeInterval, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPeriodicCapture();
        }
    }

    public void stopPeriodicCapture() {
        DebugLog.info(TAG, "stopGetOriginalFace");
        try {
            if (callbackRef != null) {
                callbackRef.clear();
            }
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startUpload() {
        DebugLog.info(TAG, "startUploadFaceData");

        // Capture is stopped first so that no new files land in the directory while it is being
        // scanned.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    stopPeriodicCapture();
                    stopUpload();
                    List<String> fileList = scanFaceFiles();
                    // An empty or missing directory returns without starting an upload.
                    if (fileList == null || fileList.size() == 0) {
                        return;
                    }
                    if (uploadThread == null) {
                        uploadThread = new UploadThread();
                    }
                    uploadThread.addTasks(fileList);
                    uploadThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void stopUpload() {
        DebugLog.info(TAG, "stopUploadFaceData");
        try {
            if (uploadThread != null) {
                uploadThread.clearTasks();
                uploadThread.quit();
                uploadThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<String> scanFaceFiles() {
        DebugLog.info(TAG, "scanFaceFile");
        List<String> pathS = null;
        File faceDir = new File(AppConfig.originalFaceDir);
        if (faceDir.exists() && faceDir.isDirectory()) {
            // faceDir.list() can return null on an I/O error, and Arrays.asList would then throw.
            // The caller's try block catches this.
            List<String> paths = Arrays.asList(faceDir.list());
            if (paths != null && paths.size() != 0) {
                DebugLog.info(TAG, "scanFaceFile paths = " + paths.toString());
                pathS = new ArrayList<String>(paths);
            }
        }
        return pathS;
    }

    private UploadCallback getUploadListener() {
        if (uploadListener != null) return uploadListener;
        uploadListener = new UploadCallback() {
            @Override
            public void onProgress(int position, int length, JSONObject response) {
                DebugLog.info(TAG, "UploadListener onProgress position = " + position + " , length = " + length);
            }

            @Override
            public void onSuccess(JSONObject response) {
                DebugLog.info(TAG, "UploadListener onSuccess ");
                // The file is deleted on failure as well as on success, so a failed frame is never
                // retried.
                deleteUploadedFile();
                // Wakes the upload thread for the next queued file.
                uploadThread.notifyConsumer();
            }

            @Override
            public void onFailure(Throwable error, JSONObject response) {
                DebugLog.info(TAG, "UploadListener onFailure ");
                deleteUploadedFile();
                uploadThread.notifyConsumer();
            }
        };
        return uploadListener;
    }

    private void deleteUploadedFile() {
        DebugLog.info(TAG, "checkAndDeleteFile");
        try {
            File file = new File(facePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class UploadThread extends QueueThread {

        @Override
        public void doAction(Object object) {
            doUpload((String) object);
        }

        public void doUpload(String fileName) {
            DebugLog.info(TAG, "UploadThread doAction path = " + fileName);
            if (TextUtils.isEmpty(fileName)) return;
            // facePath is shared state: deleteUploadedFile removes whatever file was set most
            // recently.
            facePath = AppConfig.originalFaceDir + fileName;
            File file = new File(facePath);
            if (file.exists()) {
                UploadTask uploadTask = new UploadTask(null, 99, facePath, getUploadListener());
                UploadManager2.getInstance().upload(uploadTask);
            }
        }
    }

}
