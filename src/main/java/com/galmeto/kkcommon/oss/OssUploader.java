/*
 * Uploads a local file to an OSS bucket through the Alibaba OSS Android SDK, using temporary STS
 * credentials from the caller. upload stores the path, key and credentials in fields and calls
 * putObjectAsync. putObjectAsync first creates the OSSClient or refreshes its credentials through
 * setCredentials, then builds a PutObjectRequest and starts it asynchronously. Progress, success
 * and failure go to an UploadListener, and success and failure pass a JSON object that holds the
 * object key.
 */
package com.galmeto.kkcommon.oss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.GlobalConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each upload overwrites the shared fields, but each request's callbacks use the objectKey and
 * listener captured when that request was started.
 */
public class OssUploader {

    OSSStsTokenCredentialProvider credentialProvider;
    OSSClient ossClient;
    boolean initialized = false;
    UploadListener uploadListener;
    String accessKeyId;
    String secretKey;
    String securityToken;
    String objectKey;
    String filePath;

    public OssUploader setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
        return this;
    }

    public OssUploader upload(String filePath, String securityToken, String objectKey, String accessKeyId, String secret) {
        // A null listener here keeps whatever setUploadListener stored.
        upload(filePath, securityToken, objectKey, accessKeyId, secret, null);
        return this;
    }

    public OssUploader upload(String filePath, String securityToken, String objectKey, String accessKeyId, String secret, UploadListener uploadListener) {
        // A null argument leaves the field unchanged, so a listener set earlier through
        // setUploadListener still applies.
        if (null != uploadListener)
            this.uploadListener = uploadListener;
        this.filePath = filePath;
        this.securityToken = securityToken;
        this.objectKey = objectKey;
        this.accessKeyId = accessKeyId;
        this.secretKey = secret;
        putObjectAsync();
        return this;
    }


    private void putObjectAsync() {
        //add or set token
        setCredentials(accessKeyId, secretKey, securityToken);
        final String requestKey = objectKey;
        final UploadListener requestListener = uploadListener;
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("ukktv8", objectKey, filePath);
        // 设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                reportProgress(request, currentSize, totalSize);
            }

            public void reportProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Byte counts arrive as long and are cast to int for the listener.
                requestListener.onUploadProgress( (int)currentSize,(int) totalSize);
            }
        });
        // 异步上传
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                handleSuccess(request, result);
            }

            public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                // The listener receives only the key captured at start, so a caller can match the
                // result to its request; the ETag, request id and callback body are only logged.
                JSONObject map = new JSONObject();
                try {
                    map.put("key", requestKey);
                } catch (JSONException e) {
                }
                requestListener.onUploadSuccess(map);

                OSSLog.logDebug("PutObject UploadSuccess");
                OSSLog.logDebug("ETag " + result.getETag());
                OSSLog.logDebug("RequestId " + result.getRequestId());
                OSSLog.logDebug("Request body " + result.getServerCallbackReturnBody());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                handleFailure(request, clientException, serviceException);
            }

            public void handleFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                JSONObject map = new JSONObject();
                try {
                    map.put("key", requestKey);
                } catch (JSONException e) {
                }
                // Failure reports the same shape as success, only the key; exception details go to
                // the logs and never reach the listener.
                requestListener.onUploadFailure(map);


                // Either exception may be null, so each is checked on its own.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    OSSLog.logError("ErrorCode " + serviceException.getErrorCode());
                    OSSLog.logError("RequestId " + serviceException.getRequestId());
                    OSSLog.logError("HostId " + serviceException.getHostId());
                    OSSLog.logError("RawMessage " + serviceException.getRawMessage());
                }
            }

        });

    }

    //初始化ossClient或更新凭证
    public void setCredentials(String accessKeyId, String secretKeyId, String securityToken) {
        // The first call, or any call after either field is null, builds the client; later calls
        // only swap the three values on the existing provider, so timeouts, limits and the
        // endpoint stay fixed from the first use.
        if (credentialProvider == null || ossClient == null) {
            credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken);

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
            conf.setSocketTimeout(15 * 1000); // socket超时15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
            conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
            // SDK logging is switched on only when GlobalConfig.isCompat is set, and only at the
            // moment the client is built.
            if (GlobalConfig.isCompat) OSSLog.enableLog();
            // The client is given the application context, so it holds no activity.
            ossClient = new OSSClient(KKCommonApplication.getInstance(), "https://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);
        } else {
            credentialProvider.setAccessKeyId(accessKeyId);
            credentialProvider.setSecretKeyId(secretKeyId);
            credentialProvider.setSecurityToken(securityToken);
        }

    }

    /**
     * Both success and failure maps carry the object key under "key".
     */
    public interface UploadListener {
        void onUploadProgress(int currentSize, int totalSize);

        void onUploadSuccess(JSONObject map);

        void onUploadFailure(JSONObject map);
    }
}
