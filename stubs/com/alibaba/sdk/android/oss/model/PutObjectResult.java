// Stand-in for the Aliyun OSS SDK's PutObjectResult: the stored object's ETag and the request's id.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final String eTag;
    private final String requestId;
    private final String serverCallbackReturnBody;

    public PutObjectResult(String eTag, String requestId, String serverCallbackReturnBody) {
        this.eTag = eTag;
        this.requestId = requestId;
        this.serverCallbackReturnBody = serverCallbackReturnBody;
    }

    /** Upper-case hex MD5 of the stored bytes. */
    public String getETag() {
        return eTag;
    }

    public String getRequestId() {
        return requestId;
    }

    /** The body a server callback answered with; null, as no callback is set. */
    public String getServerCallbackReturnBody() {
        return serverCallbackReturnBody;
    }
}
