// Stand-in for the Aliyun OSS SDK's OSSClient: stores put objects under the app's files dir (java.io.tmpdir without a Context), folder oss/<bucket>/<key>.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OSSClient {
    private static final int CHUNK = 128 * 1024;

    private final String endpoint;
    private final OSSStsTokenCredentialProvider credentialProvider;
    private final File storeDir;
    private final ExecutorService executor;

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        this.storeDir = new File(base, "oss");
        ClientConfiguration c = conf != null ? conf : new ClientConfiguration();
        this.executor = Executors.newFixedThreadPool(Math.max(1, c.getMaxConcurrentRequest()), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "oss-upload");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Copies the request's file to oss/<bucket>/<objectKey> on a worker thread, telling the
     * progress callback after each chunk; then onSuccess gets the MD5 ETag, or onFailure a
     * ClientException when the file cannot be read or written. Callbacks run on the worker
     * thread.
     */
    public void asyncPutObject(final PutObjectRequest request,
                               final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PutObjectResult result;
                try {
                    result = putObject(request);
                } catch (ClientException e) {
                    if (callback != null) {
                        callback.onFailure(request, e, null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(request, result);
                }
            }
        });
    }

    private PutObjectResult putObject(PutObjectRequest request) throws ClientException {
        File source = new File(request.getUploadFilePath());
        File target = new File(new File(storeDir, request.getBucketName()), request.getObjectKey());
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        long total = source.length();
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = target.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buf = new byte[CHUNK];
            long sent = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                md5.update(buf, 0, n);
                sent += n;
                if (progress != null) {
                    progress.onProgress(request, sent, total);
                }
            }
            StringBuilder eTag = new StringBuilder();
            for (byte b : md5.digest()) {
                eTag.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return new PutObjectResult(eTag.toString(), UUID.randomUUID().toString(), null);
        } catch (IOException e) {
            throw new ClientException("cannot store " + source + ": " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            throw new ClientException("no MD5", e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }
}
