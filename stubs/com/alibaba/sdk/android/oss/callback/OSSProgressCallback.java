// Stand-in for the Aliyun OSS SDK's OSSProgressCallback: told the bytes sent so far.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<Request> {
    void onProgress(Request request, long currentSize, long totalSize);
}
